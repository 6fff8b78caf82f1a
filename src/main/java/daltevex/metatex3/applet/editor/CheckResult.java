package daltevex.metatex3.applet.editor;

/**
 * The outcome of EditorApplet.checkAnswer: grade 1 for a right answer, 0 otherwise.
 */
public class CheckResult {
	private int grade;

	public CheckResult(int grade) {
		this.grade = grade;
	}

	public int getGrade() {
		return grade;
	}
}

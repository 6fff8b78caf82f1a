/*
 * Runs TextEditApplet the way a page does: inside a visible JFrame, with a proxy AppletStub
 * answering getParameter from "key=value" strings, then showFormulaDialog with an equation whose
 * parts are wrapped in \se{...}. The tests then search the component tree for the editor, palette
 * and EditorApplet, send key and mouse events, and read the EditorModel's equation string, in
 * which the \se wrappers no longer appear, and the grade that checkAnswer gives.
 */
package daltevex.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import daltevex.metatex3.applet.editor.EditorApplet;
import daltevex.metatex3.applet.editor.EditorModel;
import daltevex.metatex3.applet.editor.gui.EditorView;
import daltevex.metatex3.applet.editor.gui.SectionButton;
import daltevex.metatex3.applet.editor.gui.SubEqButtonEx;

/** The applet as a page runs it, on screen before its script calls it, under a display (xvfb-run). */
class TextEditAppletTest {
	/**
	 * Holds only the frame of the latest start; grade disposes its own before the next one is
	 * made.
	 */
	private JFrame frame;

	@AfterEach
	void close() {
		frame.dispose();
	}

	/**
	 * Each parameter is split at its first '=', so "answer=x^2=4" gives the key "answer" and the
	 * value "x^2=4".
	 */
	private TextEditApplet start(String equation, String... params) {
		Map<String, String> values = new HashMap<>();
		for (String p : params) {
			values.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
		}
		TextEditApplet applet = new TextEditApplet();
		// Every stub method other than getParameter answers null.
		applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {AppletStub.class},
			(proxy, method, args) -> method.getName().equals("getParameter") ? values.get(args[0]) : null));
		frame = new JFrame();
		frame.add(applet);
		frame.setSize(640, 480);
		// init and start run before the frame is shown, and showFormulaDialog after, the order a
		// page script follows.
		applet.init();
		applet.start();
		frame.setVisible(true);
		applet.showFormulaDialog(equation);
		return applet;
	}

	/** The grade of the equation, the applet closed again. */
	private int grade(String equation, String... params) {
		int grade = start(equation, params).checkAnswer();
		close();
		return grade;
	}

	/**
	 * Depth-first over the whole tree, so matches come in component order, including those nested
	 * in other containers.
	 */
	private static <T> Vector<T> find(Container c, Class<T> type, Vector<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				find((Container) child, type, found);
			}
		}
		return found;
	}

	/**
	 * A press and then a release at the same point inside the button, the pair a button that fires
	 * on release takes as a completed click.
	 */
	private static void click(Component button) {
		button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
	}

	private EditorModel model() {
		return find(frame, EditorApplet.class, new Vector<>()).get(0).getModel();
	}

	@Test
	void showsEditorAndPaletteAndLoadsTheEquation() {
		start("\\se{x}\\se{+}\\se{\\empty }", "lefttext=Answer:");
		assertTrue(find(frame, EditorView.class, new Vector<>()).get(0).getWidth() > 0);
		assertTrue(find(frame, SectionButton.class, new Vector<>()).size() >= 5);
		assertTrue(find(frame, SubEqButtonEx.class, new Vector<>()).get(0).isShowing());
		// The \se wrappers are gone from the model's string, and the trailing empty block starts
		// selected.
		assertEquals("x+\\empty ", model().getEquationString());
		assertTrue(model().getSelectedBlock().isEmpty());
	}

	@Test
	void afterStopAndStartTheNewEditorIsShownAndGraded() {
		TextEditApplet applet = start("\\se{x}", "answer=1/7");
		// After stop and start, a second showFormulaDialog must leave exactly one visible editor,
		// holding and grading the new equation.
		applet.stop();
		applet.start();
		applet.showFormulaDialog("\\frac{\\se{1}}{\\se{7}}");
		Vector<EditorApplet> editors = find(frame, EditorApplet.class, new Vector<>());
		assertEquals(1, editors.size());
		assertTrue(editors.get(0).getWidth() > 0);
		assertEquals("\\frac{1}{7}", model().getEquationString());
		assertEquals(1, applet.checkAnswer());
	}

	@Test
	void aTypedKeyAndAPaletteButtonChangeTheEquation() {
		start("\\se{x}");
		EditorView view = find(frame, EditorView.class, new Vector<>()).get(0);
		// A typed 'y' goes in after x, and the first palette button inserts "+".
		view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'y'));
		assertEquals("xy", model().getEquationString());
		SubEqButtonEx plus = find(frame, SubEqButtonEx.class, new Vector<>()).get(0);
		click(plus);
		assertEquals("xy+", model().getEquationString());
		close();
		start("\\se{1}\\se{:}\\se{2}\\se{\\bracem{()}{\\se{\\empty };\\se{\\empty }}}");
		// The second applet's palette ends with the button that adds an element to a bracket list;
		// the expected string has a third \empty element in the list.
		SubEqButtonEx element = find(frame, SubEqButtonEx.class, new Vector<>()).lastElement(); // a new list element
		click(element);
		assertEquals("\\:1:2\\bracem{()}{\\empty ;\\empty ;\\empty}", model().getEquationString());
	}

	@Test
	void ctrlShiftOpenBracketInsertsBracesAlone() {
		start("\\se{x}");
		EditorView view = find(frame, EditorView.class, new Vector<>()).get(0);
		// Ctrl+Shift+[ yields '{' and must insert a pair of curly braces with no square brackets.
		view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK,
			KeyEvent.VK_OPEN_BRACKET, '{'));
		assertTrue(model().getEquationString().contains("\\bracem{\\{\\}}"));
		assertTrue(!model().getEquationString().contains("[]"));
	}

	@Test
	void checkAnswerGradesEquationsExpressionsAndText() {
		// Against x^2=4: the equivalent 2*x^2=8 passes, x^2=5 fails, x^2-4 is not an equation and
		// fails, and an empty formula fails.
		String answer = "answer=x^2=4";
		assertEquals(1, grade("\\se{x}\\se{^{\\se{2}}}\\se{=}\\se{4}", answer));
		assertEquals(1, grade("\\se{2}\\se{*}\\se{x}\\se{\\^}\\se{2}\\se{=}\\se{8}", answer));
		assertEquals(0, grade("\\se{x}\\se{^{\\se{2}}}\\se{=}\\se{5}", answer));
		assertEquals(0, grade("\\se{x}\\se{^{\\se{2}}}\\se{-}\\se{4}", answer));
		// The fraction 1/x matches x^(-1), and \le matches "<=" written with spaces, while \ge
		// does not.
		assertEquals(1, grade("\\frac{\\se{1}}{\\se{x}}", "answer=x^(-1)"));
		assertEquals(1, grade("\\se{x}\\se{\\le}\\se{1}", "answer=x <= 1"));
		assertEquals(0, grade("\\se{x}\\se{\\ge}\\se{1}", "answer=x<=1"));
		assertEquals(0, grade("", answer));
	}

	@Test
	void checkAnswerReadsNeighboursAsAProduct() {
		// Adjacent parts are multiplied: 2 next to x reads as 2*x, so 2x=4 matches x=2.
		assertEquals(1, grade("\\se{2}\\se{x}\\se{=}\\se{4}", "answer=x=2"));
		assertEquals(0, grade("\\se{2}\\se{x}\\se{=}\\se{5}", "answer=x=2"));
		// Neighbouring digits join into one number first: 1, 2, x reads as 12*x, not 1*2*x.
		assertEquals(1, grade("\\se{1}\\se{2}\\se{x}", "answer=12*x"));
		assertEquals(1, grade("\\se{\\bracem{()}{\\se{x}\\se{+}\\se{1}}}\\se{\\bracem{()}{\\se{x}\\se{-}\\se{1}}}",
			"answer=(x+1)*(x-1)"));
		// x next to (x+1) reads as x*(x+1), which equals x^2+x.
		assertEquals(1, grade("\\se{x}\\se{\\bracem{()}{\\se{x}\\se{+}\\se{1}}}", "answer=x^2+x"));
		assertEquals(1, grade("\\se{2}\\se{\\pi }\\se{x}", "answer=2*pi*x"));
	}

	@Test
	void checkAnswerReadsAFractionAsOneFactorAndTheLogsBase() {
		// The fraction is one factor, so 2 ÷ (1/x) is 2x; read left to right as 2÷1/x it would be
		// 2/x.
		assertEquals(1, grade("\\se{2}\\se{\\div }\\se{\\frac{\\se{1}}{\\se{x}}}", "answer=2*x"));
		// The subscript is the log's base: log base 2 of 8 is 3.
		assertEquals(1, grade("\\se{log_{\\se{2}}\\bracem{()}{\\se{8}}}", "answer=3"));
	}

	@Test
	void checkAnswerGradesATwoRowSet() {
		// The %s is the second entry of the second row, so 4 matches the answer's (3;4) and 5 does
		// not.
		String rows = "\\se{\\bracem{()}{\\se{1}\\se{;\\: \\se{2}}}}\\se{,}\\se{\\bracem{()}{\\se{3}\\se{;\\: \\se{%s}}}}";
		String[] params = {"config=systemset", "answer=(1;2),(3;4)"};
		assertEquals(1, grade(String.format(rows, "4"), params));
		assertEquals(0, grade(String.format(rows, "5"), params));
		// A single row cannot earn full marks against a two-row answer.
		assertNotEquals(1, grade("\\se{\\bracem{()}{\\se{1}\\se{;\\: \\se{2}}}}", params));
	}
}

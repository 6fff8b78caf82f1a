/*
 * Drives EditorModel, built over a Parser and the shipped subs.txt, with the calls that key
 * presses and the palette make. These include typing one character at a time, inserting templates,
 * moving the caret, selecting by keys and by points, deleting, using the clipboard, undo and redo,
 * and formatting. After each step a test asserts the equation string, the selected block or the
 * caret direction. The field m holds the model under test, and several tests reassign it with
 * model() to start again from an empty equation.
 */
package daltevex.metatex3.applet.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

import daltevex.metatex3.Parser;

/** Drives the model as EditorView's keys and the palette do, on the shipped subs.txt. */
class EditorModelTest {
	static final String DIR = "/daltevex/metatex3/applet/editor/", LOCATOR = "daltevex.metatex3.applet.editor.Locator";
	/**
	 * JUnit creates a new instance for each test, so every test begins with a fresh model.
	 */
	EditorModel m = model();

	/**
	 * Wraps any checked exception in an AssertionError, so the factory can serve both as the field
	 * initializer and inside tests.
	 */
	static EditorModel model() {
		try {
			return new EditorModel(new Parser(), new SubEqFile(DIR + "subs.txt", LOCATOR));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Each character goes through insertWithCheck separately, as a keystroke would.
	 */
	void type(String s) throws Exception {
		for (char c : s.toCharArray()) m.insertWithCheck(String.valueOf(c));
	}

	/**
	 * The expected strings leave out the \se wrappers that setEquationString accepts, so
	 * getEquationString returns the equation without them.
	 */
	void is(String eq) {
		assertEquals(eq, m.getEquationString());
	}

	String sel() {
		return m.getSelectedBlock().toMathNotation();
	}

	/**
	 * home steps back once and then jumps to the first position; after home, typed text lands at
	 * the start, as "zabcy" shows.
	 */
	void home() { m.selectPrevious(); m.selectFirst(); }

	void end() { m.selectNext(); m.selectLast(); }

	@Test
	void typesAndFillsEveryTemplateOfTheKeys() throws Exception {
		type("ab");
		m.selectPreviousMulti();
		// b is selected by selectPreviousMulti, so the fraction takes it as numerator.
		m.insert("\\frac {\\empty }{\\empty }"); // wraps the selection
		is("a\\frac {b}{\\empty }");
		m = model();
		type("x");
		// The escapes \: and \{ are kept as typed, and the caret ends on the brace block, which
		// reads "{".
		m.insertWithCheck("\\:");
		m.insertWithCheck("\\{");
		is("x\\:\\{");
		assertEquals("{", sel());
		String[][] cases = {{"\\frac {\\empty }{\\empty }", "x\\frac {1}{2}"}, {"^{\\empty }", "x^{1}"},
			{"_{\\empty }", "x_{1}"}, {"_{\\empty }^{\\empty }", "x_{1}^{2}"}, {"\\root {}{\\empty }", "x\\root {}{1}"},
			{"\\bracem{()}{\\empty }", "x\\bracem{()}{1}"}, {"\\bracem{[]}{\\empty }", "x\\bracem{[]}{1}"},
			{"\\bracem{\\{\\}}{\\empty }", "x\\bracem{\\{\\}}{1}"}};
		for (String[] c : cases) {
			m = model();
			type("x");
			m.insert(c[0]);
			// Fills up to two \empty boxes with '1' and then '2', stopping when none is left, so
			// single-box templates such as ^{\empty } receive only 1. selectLastBlock must land on
			// an empty box each time.
			for (char d = '1'; d < '3' && m.getEquationString().contains("\\empty"); d++) {
				m.selectLastBlock();
				assertTrue(m.getSelectedBlock().isEmpty(), c[0]);
				type(String.valueOf(d));
			}
			is(c[1]);
		}
	}

	@Test
	void movesTheCaret() throws Exception {
		type("abc");
		// The first step back only turns the direction to PREVIOUS and stays on c; a later
		// selectNext after selectPrevious likewise turns round on b.
		m.selectPrevious(); // turns round on c
		assertEquals("c", sel());
		assertEquals(EditorModel.PREVIOUS, m.getDir());
		m.selectPrevious();
		m.selectNext(); // turns round on b
		assertEquals("b", sel());
		assertEquals(EditorModel.NEXT, m.getDir());
		home();
		type("z");
		end();
		type("y");
		is("zabcy");
		m.insert("\\frac {\\empty }{\\empty }");
		m.selectLastBlock();
		type("12");
		m.selectLastBlock();
		type("34");
		// The caret sits after the 4 in the denominator; selectAbove moves it into the numerator,
		// onto 2, and selectBelow from the numerator moves it back into the denominator.
		m.selectAbove();
		assertEquals("2", sel());
		m.selectPrevious();
		m.selectPrevious();
		m.selectBelow();
		assertEquals("3", sel());
		end();
		type("w");
		is("zabcy\\frac {12}{34}w");
	}

	@Test
	void selectsByKeysAndPoints() throws Exception {
		// Each letter's rectangle is recorded right after it is typed, while it is the selection.
		Rectangle[] r = new Rectangle[3];
		for (int i = 0; i < 3; i++) {
			type("abc".substring(i, i + 1));
			r[i] = m.getSelectedRectangle();
		}
		// A point just inside b's left edge selects b with direction PREVIOUS, and one just inside
		// its right edge gives NEXT.
		m.selectPoint(new Point(r[1].x + 1, r[1].y + 5));
		assertEquals("b", sel());
		assertEquals(EditorModel.PREVIOUS, m.getDir());
		m.selectPoint(new Point(r[1].x + r[1].width - 1, r[1].y + 5));
		assertEquals(EditorModel.NEXT, m.getDir());
		m.selectNextMulti();
		m.selectNextMulti();
		m.selectPreviousMulti();
		m.selectNextMulti(); // b..c
		assertEquals(r[1].union(r[2]), m.getSelectedRectangle());
		m.selectPrevious();
		assertEquals("b", sel());
		m.selectNextMulti();
		m.selectNextMulti();
		m.selectNext();
		assertEquals("c", sel());
		m.selectPreviousMulti();
		m.selectPreviousMulti();
		// Two multi-steps back from c leave b..c selected, so a single backSpace removes both,
		// leaving "a".
		m.backSpace();
		is("a");
		type("bc");
		// Dragging from c to a selects all three letters with direction PREVIOUS, because the drag
		// ends left of where it began; the typed z then replaces them.
		m.selectPoints(new Point(r[2].x + 2, r[2].y + 5), new Point(r[0].x + 2, r[0].y + 5));
		assertEquals(r[0].union(r[2]).width, m.getSelectedRectangle().width);
		assertEquals(EditorModel.PREVIOUS, m.getDir());
		type("z");
		is("z");
		m.selectAll();
		m.delete();
		// Deleting everything leaves the empty equation "\\empty ", with its trailing space.
		is("\\empty ");
	}

	@Test
	void deletesAndBackspacesDownToTheEmptyEquation() throws Exception {
		m.setEquationString("\\se{a}\\se{b}\\se{c}"); // selects the whole, caret after it
		m.backSpace();
		m.delete(); // at the end: beeps
		is("ab");
		home();
		m.delete();
		is("b");
		m.backSpace(); // at the start: beeps
		is("b");
		home();
		m.delete();
		is("\\empty ");
		type("q");
		is("q");
		m.setEquationString("\\se{\\frac{\\se{1}}{\\se{2}}}");
		end();
		m.selectPrevious(); // into the denominator
		m.selectNextMulti();
		m.delete();
		// Deleting the whole denominator leaves an \empty box in its place, so the fraction keeps
		// both parts.
		is("\\frac{1}{\\empty }");
	}

	@Test
	void deletesAFontWrappedNeighbourWhole() throws Exception {
		// The bold block counts as one neighbour: delete after a removes all of \bold{b}, and the
		// z typed next is not bold.
		m.setEquationString("\\se{a}\\bold{\\se{b}}\\se{c}");
		home();
		m.selectNext(); // after a
		m.delete();
		type("z");
		is("azc");
		m.setEquationString("\\se{a}\\bold{\\se{b}}\\se{c}");
		end();
		m.selectPrevious(); // before c
		m.backSpace();
		is("ac");
	}

	@Test
	void copiesCutsAndPastes() throws Exception {
		type("abcd");
		m.selectPrevious();
		m.selectPrevious();
		m.selectPreviousMulti();
		m.copy(); // c
		m.selectPrevious();
		m.selectPrevious();
		m.selectPreviousMulti();
		m.delete(); // b only
		is("acd");
		end();
		m.paste();
		is("acdc");
		m.selectPreviousMulti();
		m.cut();
		home();
		m.paste();
		is("cacd");
	}

	@Test
	void undoesAndRedoesUpToTenStates() throws Exception {
		type("ab");
		m.undo();
		is("a");
		m.redo();
		is("ab");
		m.undo();
		type("z");
		m.redo();
		is("az");
		type("cdefghijkl"); // 12 states typed, 10 kept
		// Twelve undos stop nine letters back at "azc", so the history holds ten states, counting
		// the current one.
		for (int i = 0; i < 12; i++) m.undo();
		is("azc");
	}

	@Test
	void formatsTheSelection() throws Exception {
		String[] attrs = {"bold", "italic", "underline", "overline", "color"};
		for (int i = 0; i < attrs.length; i++) {
			m = model();
			type("ab");
			m.selectPreviousMulti();
			// Each attribute is tried on a fresh model and applied to b alone.
			switch (i) {
			case 0: m.setSelectedBold(true); break;
			case 1: m.setSelectedItalic(true); break;
			case 2: m.setSelectedUnderline(true); break;
			case 3: m.setSelectedOverline(true); break;
			default: m.setSelectedColor(new Color(0xff0010));
			}
			is(i < 4 ? "a\\" + attrs[i] + "{b}" : "a\\color{ff0010}{b}");
			// The assertions that follow require exactly attribute i to read as set; only bold and
			// italic change the font style, so underline, overline and colour give style 0.
			m.selectNext();
			boolean[] on = {m.isSelectedBold(), m.isSelectedItalic(), m.isSelectedUnderline(), m.isSelectedOverline(),
				!Color.black.equals(m.getSelectedColor())};
			for (int j = 0; j < on.length; j++) assertEquals(i == j, on[j], attrs[i] + " " + attrs[j]);
			assertEquals(new int[] {Font.BOLD, Font.ITALIC, 0, 0, 0}[i], m.getSelectedBlock().getFontStyle());
		}
		// At this point m is the colour case, "a\\color{ff0010}{b}". Blue replaces the old colour,
		// written as six lowercase hex digits, and bold switched on then off leaves a \plain
		// wrapper rather than the original text.
		m.selectPreviousMulti();
		m.setSelectedColor(Color.blue);
		m.setSelectedBold(true);
		m.setSelectedBold(false);
		is("a\\plain{\\color{0000ff}{b}}");
	}

	@Test
	void formattingTheSelectionReadsBackAtOnce() throws Exception {
		type("x+1");
		m.selectAll();
		m.setSelectedBold(true);
		assertTrue(m.isSelectedBold());
		m.setSelectedItalic(true);
		assertTrue(m.isSelectedItalic() && m.isSelectedBold());
		m.setSelectedUnderline(true);
		assertTrue(m.isSelectedUnderline());
		m.setSelectedColor(Color.red);
		assertEquals(Color.red, m.getSelectedColor());
	}

	@Test
	void formatsNewInput() throws Exception {
		type("a");
		// Insert attributes apply to text typed later. The wrappers nest as italic, bold,
		// overline, underline, colour, whatever order the setters were called in.
		m.setInsertBold(true);
		m.setInsertItalic(true);
		m.setInsertUnderline(true);
		m.setInsertOverline(true);
		m.setInsertColor(Color.red);
		type("b");
		is("a\\italic{\\bold{\\overline{\\underline{\\color{ff0000}{b}}}}}");
		assertEquals(Font.BOLD | Font.ITALIC, m.getSelectedBlock().getFontStyle());
		assertTrue(m.isSelectedUnderline() && m.isSelectedOverline());
		assertEquals(Color.red, m.getSelectedColor());
		// Switching bold off for new input nests c in \plain with the attributes still on, inside
		// b's wrappers; the colour is not repeated because it is already inherited.
		m.setInsertBold(false);
		type("c");
		assertEquals(Font.ITALIC, m.getSelectedBlock().getFontStyle());
		is("a\\italic{\\bold{\\overline{\\underline{\\color{ff0000}{b\\plain{\\italic{\\overline{\\underline{c}}}}}}}}}");
	}

	@Test
	void setsGetsAndReplacesTheEquation() throws Exception {
		m.setEquationString("\\se{y}\\se{=}\\se{2}");
		is("y=2");
		type("x");
		is("y=2x");
		// replace puts the template in place of the selected x, and the result keeps a \: before
		// it.
		m.replace("\\frac{\\empty }{\\empty }");
		is("\\:\\frac{\\empty }{\\empty }");
		// An empty string gives "\\empty" with no trailing space, unlike the empty equation left
		// by deleting.
		m.setEquationString("");
		is("\\empty");
		for (Object o : new SubEqFile(DIR + "frequent.txt", LOCATOR).getSubequations("most frequently used")) {
			String method = ((EquationButton)o).getMethod(); // "noSolution", on the \emptyset button
			if (method.length() > 0) m.insertElement(method);
		}
		m.selectLastBlock(); // the palette does so, as \emptyset holds "\empty"
		is("\\emptyset ");
	}

	@Test
	void givesAnEquationStringThatReadsBack() throws Exception {
		type("2");
		m.insert("\\cdot"); // a palette entry
		type("y");
		String s = m.getEquationString();
		// A string from getEquationString must read back unchanged, and the inserted \cdot becomes
		// * in math notation.
		m.setEquationString(s);
		is(s);
		assertEquals("2*y", m.getRootBlock().toMathNotation());
	}
}

/*
 * Drives SystemSetEditorModel, whose equation is a comma-separated list of () bracket rows with
 * columns split by ";\\: ". It loads the systemset palettes and presses their frequent buttons
 * through insertElement. The tests check that rows and columns are added across the list, and that
 * setting other input collapses to well-formed rows.
 */
package daltevex.metatex3.applet.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import daltevex.metatex3.Parser;

/** The "systemset" configuration: a list of bracketed rows, driven with the shipped palette files. */
class SystemSetEditorModelTest {
	static final String DIR = EditorModelTest.DIR, LOCATOR = EditorModelTest.LOCATOR;
	final EditorModel m;
	/**
	 * The "most frequently used" entries: by the calls below, entry 0 adds a row and entry 1 adds
	 * a column.
	 */
	final List frequent;

	SystemSetEditorModelTest() throws Exception {
		m = new SystemSetEditorModel(new Parser(), new SubEqFile(DIR + "subs_systemset.txt", LOCATOR));
		frequent = new SubEqFile(DIR + "frequent_systemset.txt", LOCATOR).getSubequations("most frequently used");
	}

	/**
	 * After insertElement, selectLastBlock moves the caret into the newly added empty box, ready
	 * for typing.
	 */
	void press(int entry) throws Exception { // as SubequationsPanel's frequent buttons do
		m.insertElement(((EquationButton)frequent.get(entry)).getMethod());
		m.selectLastBlock();
	}

	void is(String eq) {
		assertEquals(eq, m.getEquationString());
	}

	@Test
	void addsRowsAndColumns() throws Exception {
		// A new model starts as one row holding a single empty box.
		is("\\bracem{()}{\\empty }");
		m.selectLastBlock();
		m.insertWithCheck("1");
		press(1); // column
		m.insertWithCheck("2");
		press(0); // row
		is("\\bracem{()}{1;\\: 2},\\bracem{()}{\\empty ;\\: \\empty }");
		m.insertWithCheck("3");
		press(1); // a column in every row
		// The column goes into every row, so the second row gains two empty columns after 3.
		is("\\bracem{()}{1;\\: 2;\\: \\empty },\\bracem{()}{3;\\: \\empty ;\\: \\empty }");
		m.selectPrevious();
		m.selectFirst();
		press(0); // a row before the first
		assertTrue(m.getEquationString().startsWith("\\bracem{()}{\\empty ;\\: \\empty ;\\: \\empty },\\bracem{()}{1;"));
	}

	@Test
	void keepsEveryEquationAListOfRows() throws Exception {
		m.selectLastBlock();
		m.insertWithCheck("1");
		press(1);
		m.backSpace(); // the new column's box: the column goes
		is("\\bracem{()}{1}");
		// A row whose only other column is empty collapses to a single \empty.
		m.setEquationString("\\se{\\bracem{()}{\\se{;\\: \\empty }}}");
		is("\\bracem{()}{\\empty }");
		// Only rows joined by commas are kept: the third row, which no comma precedes, is dropped.
		m.setEquationString("\\se{\\bracem{()}{\\se{5}}}\\se{,}\\se{\\bracem{()}{\\se{6}}}\\se{\\bracem{()}{\\se{7}}}");
		is("\\bracem{()}{5},\\bracem{()}{6}");
		m.setEquationString("\\se{\\bracem{()}{\\se{5}}}\\se{+}\\se{\\bracem{()}{\\se{6}}}");
		is("\\bracem{()}{5}");
		// Neither the plain "x" nor typing beside the rows changes the equation.
		m.setEquationString("x");
		m.insertWithCheck("x"); // beside the rows
		is("\\bracem{()}{5}");
		m.setEquationString("");
		is("\\bracem{()}{\\empty }");
	}
}

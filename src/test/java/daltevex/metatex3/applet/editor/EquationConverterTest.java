/*
 * Calls EquationConverter's static rewrites directly on parsed Blocks together with their source
 * text, and checks the exact markup they return. It also loads each shipped palette file through
 * SubEqFile and checks that every entry parses the way the palette inserts it. Finally, it checks
 * that a missing palette file fails with an IOException.
 */
package daltevex.metatex3.applet.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import daltevex.metatex3.Block;
import daltevex.metatex3.Parser;

/** EquationConverter's rewrites, and the palette files as SubEqFile reads them. */
class EquationConverterTest {
	static final String DIR = EditorModelTest.DIR, LOCATOR = EditorModelTest.LOCATOR;
	final Parser parser = new Parser();

	/**
	 * Marks a block as deleted when its exact source text appears between pipes in deleted, so
	 * "|\\se{c}|\\se{d}|" marks the \se{c} and \se{d} blocks. It recurses into every child.
	 */
	static void mark(Block b, String text, String deleted) {
		b.setDeleted(deleted.contains("|" + text.substring(b.getStart(), b.getEnd()) + "|"));
		for (Block c : b.getChildren()) mark(c, text, deleted);
	}

	@Test
	void dropsSubequationsAndDeletedBlocks() throws Exception {
		String t = "\\equation{\\se{a}\\se{\\frac{\\se{1}}{\\se{2}}}}";
		// removeSubs drops the \se wrappers and keeps their contents.
		assertEquals("\\equation{a\\frac{1}{2}}", EquationConverter.removeSubs(parser.parse(t), t));
		t = "\\se{a}\\bold{\\se{b}\\italic{\\se{c}\\se{d}}}\\se{e}";
		Block b = parser.parse(t);
		mark(b, t, "|\\se{c}|\\se{d}|");
		// Removing c and d empties the \italic block, so that wrapper goes too, while \bold keeps
		// b.
		assertEquals("\\se{a}\\bold{\\se{b}}\\se{e}", EquationConverter.removeEmptyFontBlocks(b, t));
	}

	@Test
	void addsAndRemovesAttributes() throws Exception {
		String t = "\\plain{x}y\\bold{\\plain{z}}";
		// The new attribute is nested inside each \plain block; y, which is not in a \plain block,
		// is left as it is.
		assertEquals("\\plain{\\italic{x}}y\\bold{\\plain{\\italic{z}}}", EquationConverter.addAttribute(parser.parse(t), t, "italic"));
		t = " \\bold{x}\\color{ff0000}{y\\bold{z }}";
		// removeAttribute unwraps each block of the named attribute and keeps its contents,
		// including the inner spaces.
		assertEquals(" \\bold{x}y\\bold{z }", EquationConverter.removeAttribute(parser.parse(t), t, "color"));
		assertEquals(" x\\color{ff0000}{yz }", EquationConverter.removeAttribute(parser.parse(t), t, "bold"));
	}

	@Test
	void readsEveryShippedPaletteEntryAsAFormula() throws Exception {
		SubEqFile buttons = new SubEqFile(DIR + "subsforbuttons.txt", LOCATOR);
		for (String f : new String[] {"subs", "subs_systemset", "subsforbuttons", "frequent", "frequent_systemset"}) {
			SubEqFile file = new SubEqFile(DIR + f + ".txt", LOCATOR);
			for (Object s : file.getSections()) {
				String name = ((EquationButton)s).getEquation();
				List entries = file.getSubequations(name);
				assertFalse(entries.isEmpty(), name);
				// For the subs files, each section must have at least two entries in
				// subsforbuttons.txt.
				if (f.matches("subs(_.*)?")) assertTrue(buttons.getSubequations(name).size() >= 2, name);
				for (Object e : entries) { // as SubequationsPanel draws and inserts them
					String eq = ((EquationButton)e).getEquation();
					// A \newElement entry becomes a bracket template, as in the Parser test; any
					// other entry is parsed as one \se element.
					parser.parse(eq.startsWith("\\newElement") ? "\\bracem{" + eq.substring(11) + "}{\\:;\\empty}" : "\\se{" + eq + "}");
				}
			}
		}
		assertThrows(IOException.class, () -> new SubEqFile(DIR + "subs_none.txt", LOCATOR));
	}
}

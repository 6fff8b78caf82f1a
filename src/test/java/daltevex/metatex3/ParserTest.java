/*
 * Tests the metatex3 Parser, which turns the editor's markup into a tree of Blocks with start and
 * end offsets into the source. check parses a string and asserts that the root covers the whole
 * string. spans then walks the tree recursively and asserts that each child lies inside its parent
 * and after its previous sibling, and that a block's text matches its name. The tests feed in
 * every string the editor builds and every shipped palette entry. They also fix exact offsets and
 * the tree shape, expect a ParseException for malformed input, and check toMathNotation's output.
 */
package daltevex.metatex3;

import static org.junit.jupiter.api.Assertions.*;

import java.text.ParseException;
import java.util.List;

import org.junit.jupiter.api.Test;

import daltevex.metatex3.applet.editor.*;

class ParserTest {

	/**
	 * JUnit 5 makes a new test instance for each test method, so each test gets its own Parser.
	 */
	final Parser parser = new Parser();

	/** Parses s and checks that every block's span indexes s, inside its parent's, in order. */
	Block check(String s) throws ParseException {
		Block b = parser.parse(s);
		assertEquals(0, b.getStart(), s);
		assertEquals(s.length(), b.getEnd(), s);
		spans(b, s);
		return b;
	}

	/**
	 * last starts at the parent's start and then moves to each child's end, so a child that begins
	 * before its previous sibling ends, or that runs past its parent, fails the assertion.
	 */
	void spans(Block b, String s) {
		String t = s.substring(b.getStart(), b.getEnd());
		String n = b.getName();
		if (b instanceof TextBlock && n.isEmpty()) {
			assertTrue(t.endsWith(((TextBlock)b).getText()), t);
		} else if (!n.isEmpty()) {
			// charAt(0) is reached only for a non-empty name, because the else-if checks that
			// first.
			assertTrue(t.startsWith("\\" + n) || t.charAt(0) == n.charAt(0), n + " at " + t);
		}
		int last = b.getStart();
		for (int i = 0; i < b.getChildren().length; i++) {
			Block c = b.getChildren()[i];
			assertTrue(last <= c.getStart() && c.getEnd() <= b.getEnd(), t);
			last = c.getEnd();
			spans(c, s);
		}
	}

	@Test
	void parsesEveryStringTheEditorBuilds() throws Exception {
		// typed and as are parallel: a supported character found at index k of typed is written as
		// as[k]. Tab (k = 5) becomes eight "\\:", space (k = 6) becomes one "\\:", and comma (k =
		// 7) becomes "."; a character not in typed is inserted as itself.
		String typed = "{}\\_^\t ,";
		String[] as = {"\\{", "\\}", "\\\\", "\\_", "\\^", "\\:\\:\\:\\:\\:\\:\\:\\:", "\\:", "."};
		for (int i = 0; i < SupportedChars.CHARS.length; i++) {
			int k = typed.indexOf(SupportedChars.CHARS[i]);
			check("\\equation{\\se{x}\\se{" + (k < 0 ? "" + SupportedChars.CHARS[i] : as[k]) + "}}");
		}
		String[] built = {"\\equation{\\empty }", "\\equation{}", "\\equation{\\:}", "\\equation{\\se{\\emptyset}}",
			"\\equation{\\se{\\plain{\\italic{\\bold{\\overline{\\underline{\\color{ff0010}{\\se{x}}}}}}}}}",
			"\\frac {\\empty }{\\empty }", "^{\\empty }", "_{\\empty }^{\\empty }", "_{\\empty }", "\\root {}{\\empty }",
			"\\bracem{()}{\\empty}", "\\bracem{[]}{\\empty}", "\\bracem{\\{\\}}{\\empty}",
			"\\equation{\\se{\\bracem{()}{\\se{\\empty }\\se{;\\: \\empty }}}\\se{,}\\se{\\bracem{()}{\\se{1}}}}",
			"\\bracem{()}{\\:;\\empty}", "\\bracem{()}{\\empty; \\empty}", "x\\se{\\:}=\\se{\\:}", "\\se{\\:}"};
		for (int i = 0; i < built.length; i++) {
			check(built[i]);
		}
	}

	@Test
	void paletteEntriesParse() throws Exception {
		String[] files = {"subs", "subs_systemset", "subsforbuttons", "frequent", "frequent_systemset"};
		for (int f = 0; f < files.length; f++) {
			SubEqFile file = new SubEqFile("/daltevex/metatex3/applet/editor/" + files[f] + ".txt",
				Locator.class.getName());
			// The palette's default prefix and suffix around a lone \empty must form a parseable
			// equation.
			check(file.getDefEqPrefix() + "\\empty " + file.getDefEqSuffix());
			for (int i = 0; i < file.getSections().size(); i++) {
				List l = file.getSubequations(((EquationButton)file.getSections().get(i)).getEquation());
				for (int j = 0; j < l.size(); j++) {
					String eq = ((EquationButton)l.get(j)).getEquation();
					// "\\newElement" is 11 characters long, so substring(11) keeps what follows it
					// and makes that the bracket pair of a \bracem whose body is "\\:;\\empty".
					check(eq.startsWith("\\newElement") ? "\\bracem{" + eq.substring(11) + "}{\\:;\\empty}" : eq);
				}
			}
		}
	}

	@Test
	void treeHasTheShapeTheEditorReads() throws Exception {
		Block eq = check("\\equation{\\empty }");
		Block empty = eq.getChildren()[0];
		assertTrue(eq instanceof EquationBlock && empty instanceof EmptyBlock);
		// "\\equation{" is 10 characters long, so \empty starts at 10, and "\\empty " is 7
		// characters long, so it ends at 17.
		assertEquals(10, empty.getStart());
		assertEquals(17, empty.getEnd());

		Block row = check("\\equation{\\se{x}\\se{,}}").getChildren()[0];
		// The exact class is checked: the equation's single child is a plain Block that holds the
		// two \se entries as a row.
		assertEquals(Block.class, row.getClass());
		assertEquals(2, row.getChildren().length);
		Block x = row.getChildren()[0].getChildren()[0];
		assertEquals("x", ((TextBlock)x).getText());
		// "\\equation{\\se{" is 14 characters long, so the x text block starts at 14.
		assertEquals(14, x.getStart());
		Block comma = check("\\se{,}").getChildren()[0];
		assertEquals(",", ((TextBlock)comma).getText());

		// In "\\se{;\\: \\empty }", ';' sits at 4, "\\: " at 5 to 7 and "\\empty " from 8 up to
		// 15. The single child therefore holds three blocks, and only the ';' shows in math
		// notation.
		Block entry = check("\\se{;\\: \\empty }");
		assertEquals(1, entry.getChildren().length);
		Block three = entry.getChildren()[0];
		assertEquals(Block.class, three.getClass());
		assertEquals(3, three.getChildren().length);
		assertEquals(";", three.toMathNotation());
		assertEquals(8, three.getChildren()[2].getStart());
		assertEquals(15, three.getChildren()[2].getEnd());
	}

	@Test
	void malformedStringsThrow() {
		// Each string breaks one rule: an unclosed brace, a stray closing brace, an unknown
		// command, a missing argument, a bare superscript, a one-character bracket pair, a colour
		// name in place of hex digits, a trailing backslash, an unbraced argument, and an unknown
		// escape.
		String[] bad = {"\\equation{\\se{x}", "\\equation{x}}", "\\foo{x}", "\\frac{a}", "x^2", "\\bracem{(}{x}",
			"\\color{red}{x}", "x\\", "\\bold x", "\\#"};
		for (int i = 0; i < bad.length; i++) {
			String s = bad[i];
			assertThrows(ParseException.class, () -> parser.parse(s), s);
		}
	}

	@Test
	void mathNotationIsSytetosSyntax() throws Exception {
		// Superscripts come out as ^( ), fractions as ((a)/(b)), roots as sqrt( ), \cdot as *, ()
		// brackets as parentheses and || brackets as abs( ).
		assertEquals("x^(2)-4", check("\\equation{\\se{x}\\se{^{\\se{2}}}\\se{-}\\se{4}}").toMathNotation());
		assertEquals("((a)/(b))+sqrt(x)^(2)*(1-y)*abs(z)", check("\\equation{\\se{\\frac{\\se{a}}{\\se{b}}}\\se{+}"
			+ "\\se{\\root {}{\\se{x}}}\\se{^{\\se{2}}}\\se{\\cdot }\\se{\\bracem{()}{\\se{1}\\se{-}\\se{y}}}"
			+ "\\se{\\bracem{||}{\\se{z}}}}").toMathNotation());
	}
}

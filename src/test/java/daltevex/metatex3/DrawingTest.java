/*
 * Parses formulas, renders them with createBlockImage and checks the geometry. Each selectable
 * block, meaning an equation, empty or subequation block, must sit inside the rectangle of the
 * nearest selectable block around it and draw only inside its own rectangle. Parts of a formula
 * must land where a reader expects them, each font command must change the pixels, and a line
 * command that an inner \plain cancels and then restores must still draw one line.
 */
package daltevex.metatex3;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import daltevex.metatex3.applet.editor.*;

class DrawingTest {

	final Parser parser = new Parser();
	BufferedImage image;

	/** The rectangles of the selectable blocks, as EditorModel.memorizeBlockRectangles computes them, each in outer. */
	static void rectangles(Block b, int x, int y, Rectangle outer, Hashtable out) {
		if (b instanceof EquationBlock || b instanceof EmptyBlock || b instanceof SubEqBlock) {
			// The rectangle takes in both side spaces, so a block of zero width gets an empty
			// rectangle.
			int w = b.getSize().width == 0 ? 0 : b.getSize().width + b.getRspace() + b.getLspace();
			// The rectangle starts lspace to the left of the block's drawing position.
			Rectangle r = new Rectangle(x - b.getLspace(), y, w, b.getSize().height);
			assertTrue(outer.contains(r), r + " out of " + outer);
			// outer now becomes this rectangle, so descendants are checked against their nearest
			// selectable ancestor.
			out.put(b, outer = r);
		}
		for (int i = 0; i < b.getChildren().length; i++) {
			// Child coordinates are relative to the parent, so they are added to the parent's
			// position.
			rectangles(b.getChildren()[i], x + b.getChildrenCoords()[i].x, y + b.getChildrenCoords()[i].y, outer, out);
		}
	}

	/** The bounds of the ink in im, moved by d; null when there is none. */
	static Rectangle inkOf(BufferedImage im, int d) {
		Rectangle r = null;
		for (int i = 0; i < im.getWidth(); i++) {
			for (int j = 0; j < im.getHeight(); j++) {
				// A pixel with any alpha counts as ink.
				if (im.getRGB(i, j) >>> 24 != 0) {
					Rectangle p = new Rectangle(i + d, j + d, 1, 1);
					r = r == null ? p : r.union(p);
				}
			}
		}
		return r;
	}

	/** Lays s out, checks that each selectable block draws inside its rectangle, gives the ink bounds of parts. */
	Rectangle[] layout(String s, String[] parts) throws Exception {
		Block root = parser.parse(s);
		image = (BufferedImage)parser.createBlockImage(root);
		Dimension d = root.getSize();
		// The rendered image must be exactly the root's size.
		assertEquals(d, new Dimension(image.getWidth(), image.getHeight()), s);
		Hashtable rects = new Hashtable();
		rectangles(root, 0, 0, new Rectangle(d), rects);
		Rectangle[] found = new Rectangle[parts.length];
		for (Enumeration e = rects.keys(); e.hasMoreElements();) {
			Block b = (Block)e.nextElement();
			Rectangle r = (Rectangle)rects.get(b);
			String src = s.substring(b.getStart(), b.getEnd());
			// A 20-pixel margin on every side keeps ink that strays outside the rectangle inside
			// the image, where it can be caught; inkOf with -20 moves it back.
			BufferedImage own = new BufferedImage(d.width + 40, d.height + 40, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = own.createGraphics();
			// r.x is lspace left of where the block draws, so lspace is added back.
			b.draw(g, r.x + b.getLspace() + 20, r.y + 20);
			Rectangle ink = inkOf(own, -20);
			assertNotNull(ink, "nothing drawn for " + src);
			assertTrue(r.contains(ink), src + " draws " + ink + " outside " + r);
			// A part is matched by its exact source text; parts not found stay null.
			int k = Arrays.asList(parts).indexOf(src);
			if (k >= 0) {
				found[k] = ink;
			}
		}
		return found;
	}

	@Test
	void eachSelectableBlocksRectangleHoldsWhatIsDrawnForIt() throws Exception {
		String[] all = {"\\equation{\\empty }",
			"\\equation{\\se{-}\\se{\\frac{\\se{-}\\se{1}}{\\se{\\italic{f}}}}\\se{=}\\se{\\root{\\se{-}}{\\se{j}}}}",
			"\\equation{\\se{\\bracem{\\{\\}}{\\se{\\root {}{\\se{\\frac{\\se{x}}{\\se{\\empty }}}}}}}\\se{_{\\se{-}}^{\\empty }}}",
			"\\equation{\\se{\\bracem{()}{\\se{1}\\se{;\\: \\empty }}}\\se{,}\\se{\\bracem{||}{\\se{-}\\se{\\empty }}}}",
			"\\equation{\\se{\\bold{\\italic{W}}}\\se{\\underline{\\se{y}}}\\se{\\overline{\\se{A}}}\\se{\\color{ff0000}{\\se{\\emptyset}}}}"};
		for (int i = 0; i < all.length; i++) {
			layout(all[i], new String[0]);
		}
	}

	@Test
	void formulaIsLaidOutLegibly() throws Exception {
		String f1 = "\\se{\\frac{\\se{a}}{\\se{b}}}";
		String f2 = "\\se{\\frac{\\se{c}}{\\se{d}}}";
		String[] p = {"\\se{a}", "\\se{b}", "\\se{2}", "\\se{3}", "\\se{4}", f1, f2,
			"\\se{\\bracem{()}{" + f1 + "}}", "\\se{\\root {}{" + f2 + "}}"};
		// The formula is (a/b), then 2 with superscript 3 and subscript 4, then the root of c/d;
		// r[k] is the ink of p[k].
		Rectangle[] r = layout("\\equation{" + p[7] + p[2] + "\\se{^{" + p[3] + "}}\\se{_{" + p[4] + "}}" + p[8] + "}", p);
		int below = r[0].y + r[0].height;
		assertTrue(below < r[1].y, "numerator over denominator");
		// Some ink lies between the numerator's bottom and the denominator's top within the
		// fraction's width: the bar.
		assertNotNull(inkOf(image.getSubimage(r[5].x, below, r[5].width, r[1].y - below), 0), "fraction bar");
		// Superscript and subscript are smaller than the base 2; the superscript ends above the
		// base's bottom and the subscript below it.
		assertTrue(r[3].height < r[2].height && r[3].y + r[3].height < r[2].y + r[2].height, "superscript");
		assertTrue(r[4].height < r[2].height && r[4].y + r[4].height > r[2].y + r[2].height, "subscript");
		// k = 7 pairs the bracket with a/b (r[5]), and k = 8 pairs the root with c/d (r[6]).
		for (int k = 7; k < 9; k++) {
			Rectangle f = r[k - 2];
			assertTrue(f.x - r[k].x > 4, "sign left of content");
			// The ink in the strip left of the content is the bracket or radical sign, which must
			// span the content's full height.
			Rectangle sign = inkOf(image.getSubimage(r[k].x, 0, f.x - r[k].x, image.getHeight()), 0);
			assertTrue(sign.y <= f.y && sign.y + sign.height >= f.y + f.height, "sign as tall as content");
		}
		// The bracket's ink reaches more than 4 pixels past the fraction's right edge.
		assertTrue(r[7].x + r[7].width > r[5].x + r[5].width + 4, "closing bracket");
		assertNotNull(inkOf(image.getSubimage(r[6].x, 0, r[6].width, r[6].y), 0), "radical over radicand");
	}

	@Test
	void fontCommandsChangeWhatIsDrawn() throws Exception {
		String[] cmds = {"\\plain", "\\bold", "\\italic", "\\underline", "\\overline", "\\color{ff0000}"};
		int[][] pixels = new int[cmds.length][];
		for (int i = 0; i < cmds.length; i++) {
			// Each command sits inside \bold{\plain{...}}, so the outer bold is cancelled first
			// and every pair of commands must give different ink.
			BufferedImage im = (BufferedImage)parser.createBlockImage(parser.parse("\\bold{\\plain{" + cmds[i] + "{xg}}}"));
			Rectangle r = inkOf(im, 0);
			pixels[i] = im.getRGB(r.x, r.y, r.width, r.height, null, 0, r.width);
			for (int j = 0; j < i; j++) {
				assertFalse(Arrays.equals(pixels[i], pixels[j]), cmds[i] + " draws as " + cmds[j]);
			}
		}
		int red = 0;
		for (int k = 0; k < pixels[5].length; k++) {
			// Counts pixels with both red and alpha above 200.
			red += (pixels[5][k] >> 16 & 255) > 200 && (pixels[5][k] >>> 24) > 200 ? 1 : 0;
		}
		assertTrue(red > 10, "red ink");
	}

	@Test
	void aLineIsDrawnOnceOverContentThatAnInnerPlainCancels() throws Exception {
		for (String line : new String[] {"\\underline", "\\overline"}) {
			// The inner \plain cancels the outer line and the inner command draws it again, so
			// exactly one line must appear.
			BufferedImage im = (BufferedImage)parser.createBlockImage(parser.parse(line + "{\\plain{" + line + "{\\italic{x+1}}}}"));
			Rectangle r = inkOf(im, 0);
			int lines = 0;
			for (int j = r.y; j < r.y + r.height; j++) {
				int inked = 0;
				for (int i = r.x; i < r.x + r.width; i++) {
					inked += im.getRGB(i, j) >>> 24 != 0 ? 1 : 0;
				}
				// A row counts as a line only when every pixel across the ink bounds is inked.
				lines += inked == r.width ? 1 : 0;
			}
			assertEquals(1, lines, line);
		}
	}
}

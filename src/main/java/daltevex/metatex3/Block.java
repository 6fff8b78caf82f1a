package daltevex.metatex3;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;

import daltevex.metatex3.applet.editor.SubEqBlock;

/**
 * A node of a parsed formula: its span in the parsed string, its children with their positions
 * relative to its top-left corner, and its size. A plain Block is a row of items on one baseline;
 * subclasses lay out and draw their own kinds.
 */
public class Block {
	private static final Block[] NO_CHILDREN = new Block[0];

	protected int start;
	protected int end;
	protected Block[] children = NO_CHILDREN;
	protected Point[] childrenCoords = new Point[0];
	protected String name = "";

	protected int width;
	protected int ascent;
	protected int descent;
	protected int lspace;
	protected int rspace;

	/** Font size, Font style bits and colour in force, set by the parent before layout. */
	protected int fontSize;
	protected int fontStyle;
	protected Color color;

	private boolean deleted;

	public Block(int start, int end, Block[] children) {
		this.start = start;
		this.end = end;
		if (children != null) {
			this.children = children;
		}
	}

	public Block[] getChildren() {
		return children;
	}

	public Point[] getChildrenCoords() {
		return childrenCoords;
	}

	public Dimension getSize() {
		return new Dimension(width, ascent + descent);
	}

	public int getWidth() {
		return width;
	}

	public int getAscent() {
		return ascent;
	}

	public int getLspace() {
		return lspace;
	}

	public int getRspace() {
		return rspace;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public int getLength() {
		return end - start;
	}

	public String getName() {
		return name;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public boolean isEmpty() {
		return false;
	}

	/**
	 * True when a subequation or an empty block lies anywhere below this block.
	 */
	public boolean isComplex() {
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof SubEqBlock || children[i].isEmpty() || children[i].isComplex()) {
				return true;
			}
		}
		return false;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	/** Clears the deleted flag here and everywhere below. */
	public void restore() {
		deleted = false;
		for (int i = 0; i < children.length; i++) {
			children[i].restore();
		}
	}

	public boolean contains(Block b) {
		return start <= b.start && b.end <= end;
	}

	/** The block below this one whose children hold b; null for this block itself. */
	public Block findParent(Block b) {
		for (int i = 0; i < children.length; i++) {
			if (children[i] == b) {
				return this;
			}
			Block p = children[i].findParent(b);
			if (p != null) {
				return p;
			}
		}
		return null;
	}

	/**
	 * The formula in the syntax of syteto's parser: neighbours that mathematics reads as a product
	 * are joined by "*", and log_(b)(a), the log to base b, is written log(a, b).
	 */
	public String toMathNotation() {
		String s = "";
		String left = "";
		for (int i = 0; i < children.length; i++) {
			String n = children[i].toMathNotation();
			if (isProduct(s, left, n)) {
				s += "*";
			}
			s += n;
			left = n.length() > 0 ? n : left;
		}
		return withLogs(s);
	}

	/**
	 * A number, a closing bracket but not a subscript's, or pi followed by a letter or an opening
	 * bracket; a value name, one letter at the end of what is written so far, followed by an opening
	 * bracket or by one block of a longer name, as pi, sqrt(x) or sin(x).
	 */
	private static boolean isProduct(String s, String left, String right) {
		if (left.length() == 0 || right.length() == 0 || left.startsWith("_(")) {
			return false;
		}
		char l = left.charAt(left.length() - 1);
		char r = right.charAt(0);
		if (Character.isDigit(l) || ")]}".indexOf(l) >= 0 || left.equals("pi")) {
			return Character.isLetter(r) || "([{".indexOf(r) >= 0;
		}
		int word = s.length();
		while (word > 0 && Character.isLetter(s.charAt(word - 1))) {
			word--;
		}
		return s.length() - word == 1
			&& ("([{".indexOf(r) >= 0 || Character.isLetter(r) && right.length() > 1 && Character.isLetter(right.charAt(1)));
	}

	private static String withLogs(String s) {
		int i = s.indexOf("log_(");
		int b = i < 0 ? -1 : closingOf(s, i + 4);
		int a = b < 0 || b + 1 >= s.length() ? -1 : closingOf(s, b + 1);
		if (a < 0) {
			return s;
		}
		return s.substring(0, i) + "log(" + s.substring(b + 2, a) + ", " + s.substring(i + 5, b) + ")" + withLogs(s.substring(a + 1));
	}

	/** The index of the bracket that closes the one at i, -1 when there is none. */
	public static int closingOf(String s, int i) {
		if ("([{".indexOf(s.charAt(i)) < 0) {
			return -1;
		}
		int depth = 0;
		for (int j = i; j < s.length(); j++) {
			if ("([{".indexOf(s.charAt(j)) >= 0) {
				depth++;
			} else if (")]}".indexOf(s.charAt(j)) >= 0 && --depth == 0) {
				return j;
			}
		}
		return -1;
	}

	/** The font in force here. */
	protected Font getFont() {
		return new Font("Serif", fontStyle, fontSize);
	}

	protected void layoutChild(Block child, Graphics g, int size, int style, Color c) {
		child.fontSize = size;
		child.fontStyle = style;
		child.color = c;
		child.layout(g);
	}

	/**
	 * Lays the children out in a row on one baseline. The spaces before the first child and after
	 * the last become this block's own.
	 */
	protected void layout(Graphics g) {
		childrenCoords = new Point[children.length];
		ascent = descent = width = lspace = rspace = 0;
		for (int i = 0; i < children.length; i++) {
			Block c = children[i];
			layoutChild(c, g, fontSize, fontStyle, color);
			ascent = Math.max(ascent, c.ascent);
			descent = Math.max(descent, c.descent);
			if (i > 0) {
				width += c.lspace;
			}
			childrenCoords[i] = new Point(width, 0);
			width += c.width;
			if (i < children.length - 1) {
				width += c.rspace;
			}
		}
		for (int i = 0; i < children.length; i++) {
			childrenCoords[i].y = ascent - children[i].ascent;
		}
		if (children.length > 0) {
			lspace = children[0].lspace;
			rspace = children[children.length - 1].rspace;
		}
	}

	/** Draws the block with its top-left corner at x, y. */
	protected void draw(Graphics g, int x, int y) {
		for (int i = 0; i < children.length; i++) {
			children[i].draw(g, x + childrenCoords[i].x, y + childrenCoords[i].y);
		}
	}
}

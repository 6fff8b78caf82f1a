/*
 * Wraps one content block in a drawn bracket pair: layout sizes the box to the content but to at
 * least one font line, and draw paints the content, then both brackets.
 */
package daltevex.metatex3;

import java.awt.Graphics;
import java.awt.Point;

/**
 * \bracem{()}{content}: a bracket pair, drawn as tall as its one child, the content. The pair is
 * one of (), [], {} and ||; bars read as abs(...) in math notation.
 */
public class BracemBlock extends Block {
	private char left;
	private char right;

	public BracemBlock(int start, int end, String brackets, Block content) {
		super(start, end, new Block[] {content});
		this.name = "bracem";
		left = brackets.charAt(0);
		right = brackets.charAt(1);
	}

	public String toMathNotation() {
		String s = children[0].toMathNotation();
		if (left == '|') {
			return "abs(" + s + ")";
		}
		return left + s + right;
	}

	protected void layout(Graphics g) {
		Block c = children[0];
		layoutChild(c, g, fontSize, fontStyle, color);
		int h = g.getFontMetrics(getFont()).getHeight();
		// The 3/4 and 1/4 floors keep a bracket a full line tall around short content.
		ascent = Math.max(c.ascent, h * 3 / 4) + 1;
		descent = Math.max(c.descent, h / 4) + 1;
		// Must follow the ascent and descent lines, which bracketWidth reads: fontSize 20 and
		// height 30 give max(4, 6 + 2) = 8.
		int bw = bracketWidth();
		width = bw + c.lspace + c.width + c.rspace + bw;
		childrenCoords = new Point[] {new Point(bw + c.lspace, ascent - c.ascent)};
		// The content's spaces sit inside the brackets, so none pass outward.
		lspace = rspace = 0;
	}

	private int bracketWidth() {
		return Math.max(4, fontSize / 3 + (ascent + descent) / 12);
	}

	protected void draw(Graphics g, int x, int y) {
		super.draw(g, x, y);
		g.setColor(color);
		int bw = bracketWidth();
		drawBracket(g, left, x, y, bw, false);
		drawBracket(g, right, x + width - bw, y, bw, true);
	}

	private void drawBracket(Graphics g, char b, int x, int y, int bw, boolean mirror) {
		int h = ascent + descent - 1;
		// in faces the content and out is the far edge; mirror swaps them for the closing bracket.
		int in = mirror ? x + 1 : x + bw - 2;
		int out = mirror ? x + bw - 3 : x + 2;
		int mid = (in + out) / 2;
		if (b == '(' || b == ')') {
			g.drawArc(mirror ? x - bw + 3 : x + 2, y, 2 * (bw - 3), h, mirror ? -90 : 90, 180);
		} else if (b == '[' || b == ']') {
			g.drawPolyline(new int[] {in, out, out, in}, new int[] {y, y, y + h, y + h}, 4);
		} else if (b == '{' || b == '}') {
			g.drawPolyline(new int[] {in, mid, mid, out, mid, mid, in},
				new int[] {y, y + 2, y + h / 2 - 2, y + h / 2, y + h / 2 + 2, y + h - 2, y + h}, 7);
		} else {
			// Bars, and any other character, become one vertical line.
			g.drawLine(mid, y, mid, y + h);
		}
	}
}

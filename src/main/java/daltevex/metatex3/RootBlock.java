/*
 * Draws a radical with an optional smaller index: layout places the index so its right edge meets
 * the sign's middle and its bottom lies at the radicand's mid-height, and draw strokes the sign
 * and its top bar over the radicand.
 */
package daltevex.metatex3;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

/**
 * \root{n}{a}: a radical sign as tall as the radicand a, with the index n, which may be empty,
 * small above its hook.
 */
public class RootBlock extends Block {
	public RootBlock(int start, int end, Block index, Block radicand) {
		super(start, end, new Block[] {index, radicand});
		this.name = "root";
	}

	public String toMathNotation() {
		String a = "sqrt(" + children[1].toMathNotation() + ")";
		String n = children[0].toMathNotation();
		// \root{3}{x} gives "(x)^(1/(3))"; an empty index gives sqrt(x).
		return n.length() == 0 ? a : "(" + children[1].toMathNotation() + ")^(1/(" + n + "))";
	}

	protected void layout(Graphics g) {
		Block n = children[0];
		Block a = children[1];
		layoutChild(n, g, Math.max(8, fontSize * 3 / 5), fontStyle, color);
		layoutChild(a, g, fontSize, fontStyle, color);
		int sign = getSignWidth();
		// How far the index reaches left of the sign's middle: with sign 10 and a 7-wide index, 2.
		int indexX = Math.max(0, n.lspace + n.width + n.rspace - sign / 2);
		int indexRise = n.ascent + n.descent - (a.ascent + a.descent) / 2;
		// The 3 spare pixels hold the bar, which is drawn 2 pixels above the radicand.
		ascent = Math.max(a.ascent + 3, indexRise + a.ascent);
		descent = a.descent + 1;
		width = indexX + sign + a.lspace + a.width + a.rspace + 2;
		childrenCoords = new Point[] {new Point(indexX + sign / 2 - n.width - n.rspace, ascent - a.ascent - indexRise),
			new Point(indexX + sign + a.lspace, ascent - a.ascent)};
		lspace = rspace = 0;
	}

	private int getSignWidth() {
		return Math.max(6, fontSize / 2);
	}

	protected void draw(Graphics g, int x, int y) {
		super.draw(g, x, y);
		g.setColor(color);
		int sign = getSignWidth();
		int x0 = x + childrenCoords[1].x - children[1].lspace - sign;
		int top = y + ascent - children[1].ascent - 2;
		int bottom = y + ascent + descent - 1;
		int middle = (top + bottom + bottom) / 3;
		// A copy of g carries the stroke, so the caller's stroke is left as it was.
		Graphics2D g2 = (Graphics2D)g.create();
		g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
		g2.drawPolyline(new int[] {x0, x0 + sign / 4, x0 + sign / 2, x0 + sign - 1, x + width - 1},
			new int[] {middle, middle - 2, bottom, top, top}, 5);
		g2.dispose();
	}
}

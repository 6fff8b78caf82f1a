/*
 * Stacks two blocks around a one-pixel bar placed a quarter of the font size above the baseline,
 * centring each over the wider one.
 */
package daltevex.metatex3;

import java.awt.Graphics;
import java.awt.Point;

/**
 * \frac{a}{b}: the numerator stacked over a bar over the denominator, the bar on the math axis.
 */
public class FracBlock extends Block {
	public FracBlock(int start, int end, Block numerator, Block denominator) {
		super(start, end, new Block[] {numerator, denominator});
		this.name = "frac";
	}

	public String toMathNotation() {
		// The outer parentheses keep the quotient whole when a neighbour joins it by "*" or a
		// script follows it.
		return "((" + children[0].toMathNotation() + ")/(" + children[1].toMathNotation() + "))";
	}

	protected void layout(Graphics g) {
		Block n = children[0];
		Block d = children[1];
		layoutChild(n, g, fontSize, fontStyle, color);
		layoutChild(d, g, fontSize, fontStyle, color);
		int gap = Math.max(2, fontSize / 8);
		int nw = n.lspace + n.width + n.rspace;
		int dw = d.lspace + d.width + d.rspace;
		width = Math.max(nw, dw) + 2 * gap;
		// At fontSize 20 the gap is 2 and the axis 5: a 27-high numerator gives ascent 34, the bar
		// on row 29 and the denominator from row 32.
		ascent = n.ascent + n.descent + gap + getAxis();
		descent = Math.max(0, d.ascent + d.descent + gap + 1 - getAxis());
		childrenCoords = new Point[] {new Point((width - nw) / 2 + n.lspace, 0),
			new Point((width - dw) / 2 + d.lspace, ascent - getAxis() + gap + 1)};
		lspace = rspace = 0;
	}

	private int getAxis() {
		return fontSize / 4;
	}

	protected void draw(Graphics g, int x, int y) {
		super.draw(g, x, y);
		g.setColor(color);
		g.fillRect(x + 1, y + ascent - getAxis(), width - 2, 1);
	}
}

/*
 * Lays out one or two scripts in one column at a smaller size, each shifted from the row's
 * baseline, and writes them as "_(...)" and "^(...)" in math notation.
 */
package daltevex.metatex3;

import java.awt.Graphics;
import java.awt.Point;

/**
 * ^{a}, _{a} or _{a}^{b}: scripts in a smaller font, the superscript raised and the subscript
 * lowered from the baseline of the row.
 */
public class ScriptBlock extends Block {
	public ScriptBlock(int start, int end, String name, Block[] scripts) {
		super(start, end, scripts);
		this.name = name;
	}

	public String toMathNotation() {
		String s = "";
		for (int i = 0; i < children.length; i++) {
			s += (children.length == 2 && i == 0 || name.equals("_") ? "_(" : "^(") + children[i].toMathNotation() + ")";
		}
		return s;
	}

	protected void layout(Graphics g) {
		int size = Math.max(10, fontSize * 7 / 10);
		int up = fontSize * 2 / 5;
		int down = fontSize / 4;
		Block sub = name.equals("^") ? null : children[0];
		Block sup = name.equals("_") ? null : children[children.length - 1];
		ascent = descent = width = 0;
		for (int i = 0; i < children.length; i++) {
			Block c = children[i];
			layoutChild(c, g, size, fontStyle, color);
			// At fontSize 20 scripts get size 14, a superscript rises 8 and a subscript drops 5; a
			// lone superscript of ascent 13 makes the ascent 21.
			int shift = c == sup ? up : -down;
			ascent = Math.max(ascent, c.ascent + shift);
			descent = Math.max(descent, c.descent - shift);
			width = Math.max(width, c.lspace + c.width + c.rspace + 1);
		}
		childrenCoords = new Point[children.length];
		for (int i = 0; i < children.length; i++) {
			Block c = children[i];
			// Each child's baseline lands at its shift from the block's baseline.
			childrenCoords[i] = new Point(1 + c.lspace, ascent - (c == sup ? up : -down) - c.ascent);
		}
		lspace = rspace = 0;
	}
}

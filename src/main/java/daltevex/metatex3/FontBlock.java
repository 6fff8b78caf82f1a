package daltevex.metatex3;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * A bold, italic, underline, overline, plain or color{rrggbb} command around its one child, the
 * content. \plain cancels the bold and italic in force and the lines drawn outside it.
 */
public class FontBlock extends Block {
	private Color fontColor;

	public FontBlock(int start, int end, String name, Color fontColor, Block content) {
		super(start, end, new Block[] {content});
		this.name = name;
		this.fontColor = fontColor;
	}

	/** The colour of a \color block; null for the other kinds. */
	public Color getColor() {
		return fontColor;
	}

	protected void layout(Graphics g) {
		if (name.equals("bold")) {
			fontStyle |= Font.BOLD;
		} else if (name.equals("italic")) {
			fontStyle |= Font.ITALIC;
		} else if (name.equals("plain")) {
			fontStyle = Font.PLAIN;
		} else if (name.equals("color")) {
			color = fontColor;
		}
		super.layout(g);
		if (name.equals("underline")) {
			descent += 2;
		} else if (name.equals("overline")) {
			ascent += 2;
			childrenCoords[0].y += 2;
		}
	}

	protected void draw(Graphics g, int x, int y) {
		super.draw(g, x, y);
		g.setColor(color);
		if (name.equals("underline")) {
			g.fillRect(x, y + ascent + descent - 1, width, 1);
		} else if (name.equals("overline")) {
			g.fillRect(x, y, width, 1);
		}
	}
}

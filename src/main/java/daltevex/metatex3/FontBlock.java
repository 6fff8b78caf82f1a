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
			drawLine(g, this, x, y + ascent + descent - 1);
		} else if (name.equals("overline")) {
			drawLine(g, this, x, y);
		}
	}

	/** Draws the line at height y along b, x being b's left, but not along the parts an inner \plain cancels. */
	private static void drawLine(Graphics g, Block b, int x, int y) {
		if (!hasPlain(b)) {
			g.fillRect(x, y, b.getWidth(), 1);
		} else {
			for (int i = 0; i < b.getChildren().length; i++) {
				if (!isPlain(b.getChildren()[i])) {
					drawLine(g, b.getChildren()[i], x + b.getChildrenCoords()[i].x, y);
				}
			}
		}
	}

	private static boolean isPlain(Block b) {
		return b instanceof FontBlock && b.getName().equals("plain");
	}

	private static boolean hasPlain(Block b) {
		for (Block c : b.getChildren()) {
			if (isPlain(c) || hasPlain(c)) {
				return true;
			}
		}
		return false;
	}
}

package daltevex.metatex3.applet.editor;

import java.awt.Color;
import java.awt.Graphics;

import daltevex.metatex3.Block;

/**
 * \empty: a place still to be filled, drawn as a box so that it can be seen and clicked.
 */
public class EmptyBlock extends Block {
	public static final String HANDLED_TAG = "empty";

	public EmptyBlock(int start, int end) {
		super(start, end, null);
		this.name = HANDLED_TAG;
	}

	public boolean isEmpty() {
		return true;
	}

	protected void layout(Graphics g) {
		width = fontSize / 2;
		ascent = fontSize * 7 / 10;
		descent = fontSize / 5;
	}

	protected void draw(Graphics g, int x, int y) {
		g.setColor(Color.gray);
		g.drawRect(x, y, width - 1, ascent + descent - 1);
	}
}

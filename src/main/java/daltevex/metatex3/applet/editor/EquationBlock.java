package daltevex.metatex3.applet.editor;

import java.awt.Graphics;

import daltevex.metatex3.Block;

/**
 * \equation{...}: the whole formula the editor holds. It keeps the spaces of its content inside
 * itself, so everything it draws lies within its size.
 */
public class EquationBlock extends Block {
	public static final String HANDLED_TAG = "equation";

	public EquationBlock(int start, int end, Block content) {
		super(start, end, new Block[] {content});
		this.name = HANDLED_TAG;
	}

	protected void layout(Graphics g) {
		super.layout(g);
		width += lspace + rspace;
		childrenCoords[0].x += lspace;
		lspace = rspace = 0;
	}
}

package daltevex.metatex3.applet.editor;

import daltevex.metatex3.Block;

/**
 * \se{...}: a subequation, the unit the editor selects, inserts and deletes.
 */
public class SubEqBlock extends Block {
	public static final String HANDLED_TAG = "se";

	public SubEqBlock(int start, int end, Block content) {
		super(start, end, new Block[] {content});
		this.name = HANDLED_TAG;
	}
}

package daltevex.metatex3.applet.editor;

import java.util.EventObject;

/**
 * A change in an EditorModel: 1 the highlighted block, 2 the selected block, 3 the equation.
 */
public class EditorEvent extends EventObject {
	private int type;

	public EditorEvent(int type, EditorModel model) {
		super(model);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}

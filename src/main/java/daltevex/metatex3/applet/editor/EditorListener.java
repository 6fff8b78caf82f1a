package daltevex.metatex3.applet.editor;

import java.util.EventListener;

/**
 * Told by an EditorModel of what changed in it.
 */
public interface EditorListener extends EventListener {
	public void equationChanged(EditorEvent e);

	public void selectedBlockChanged(EditorEvent e);

	public void highlightedBlockChanged(EditorEvent e);
}

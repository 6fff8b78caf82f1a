/*
 * Declares a selected flag that implementers can set and query.
 */
package daltevex.editor;

public interface Selectable {
	public void setSelected(boolean selected);
	public boolean isSelected();
}

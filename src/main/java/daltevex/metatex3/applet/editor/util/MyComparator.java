package daltevex.metatex3.applet.editor.util;

/**
 * Orders two objects: negative, zero or positive as the first comes before, with or after the
 * second.
 */
public interface MyComparator {
	public int compare(Object a, Object b);
}

package daltevex.metatex3.applet.editor.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Sorts a Vector in place, ascending by a MyComparator; equal elements keep their order.
 */
public class Sorter {
	public static void sort(Vector v, final MyComparator c) {
		Collections.sort(v, new Comparator() {
			public int compare(Object a, Object b) {
				return c.compare(a, b);
			}
		});
	}
}

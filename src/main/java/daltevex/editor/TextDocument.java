/*
 * Extends the styled Swing document with a branch element named "list" and a stack-based current
 * style. Callers build list elements through createListElement. They edit the mutable style
 * returned by getStyle, save a copy with pushStyle before a nested change, and restore it with
 * popStyle. The other factory and create overrides only pass through to the parent class. dump
 * prints the element tree from the default root.
 */
package daltevex.editor;

import java.io.PrintStream;
import java.util.Stack;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

public class TextDocument extends DefaultStyledDocument {

	public class ListElement extends AbstractDocument.BranchElement {
		public ListElement(Element parent, AttributeSet attributes) {
			super(parent, attributes);
		}
		/**
		 * Element name that views and dumps use to recognize list branches.
		 */
		public String getName() {
			return "list";
		}
	}

	protected Element createLeafElement(Element parent, AttributeSet attributes, int startOffset, int endOffset) {
		return super.createLeafElement(parent, attributes, startOffset, endOffset);
	}

	public Element createBranchElement(Element parent, AttributeSet attributes) {
		return super.createBranchElement(parent, attributes);
	}

	public Element createListElement(Element parent, AttributeSet attributes) {
		return new ListElement(parent, attributes);
	}
	
	public void dump(PrintStream out) {
		((AbstractElement) getDefaultRootElement()).dump(out, 0);
	}
	
	protected void create(ElementSpec[] data) {
		super.create(data);
	}
	
	private Stack styles = new Stack();
	private MutableAttributeSet style = new SimpleAttributeSet();
	
	public MutableAttributeSet getStyle() {
		return style;
	}
	
	/**
	 * Saves a copy, so later edits to the live style do not alter the saved one.
	 */
	public void pushStyle() {
		styles.push(new SimpleAttributeSet(style));
	}
	
	/**
	 * Pops must pair with earlier pushes, since popping an empty stack throws EmptyStackException.
	 */
	public void popStyle() {
		style = (MutableAttributeSet) styles.pop();
	}
}

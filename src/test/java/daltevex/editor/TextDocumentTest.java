/*
 * Checks TextDocument's style stack, where popStyle restores the style saved by the matching
 * pushStyle, and its list elements and dump output.
 */
package daltevex.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.EmptyStackException;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;

class TextDocumentTest {

	final TextDocument doc = new TextDocument();

	@Test
	void popUndoesChangesSincePush() {
		StyleConstants.setBold(doc.getStyle(), true);
		doc.pushStyle();
		StyleConstants.setBold(doc.getStyle(), false);
		StyleConstants.setItalic(doc.getStyle(), true);
		// The pop drops both changes made after the push; a second pop finds the stack empty and
		// throws EmptyStackException.
		doc.popStyle();
		assertTrue(StyleConstants.isBold(doc.getStyle()));
		assertFalse(StyleConstants.isItalic(doc.getStyle()));
		assertThrows(EmptyStackException.class, doc::popStyle);
	}

	@Test
	void listElementAndDump() throws Exception {
		Element root = doc.getDefaultRootElement();
		// The new list element is a child of the root element it was created under.
		Element list = doc.createListElement(root, null);
		assertEquals("list", list.getName());
		assertSame(root, list.getParentElement());

		doc.insertString(0, "hello", null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.dump(new PrintStream(out, true));
		assertTrue(out.toString().contains("hello"), out.toString());
	}
}

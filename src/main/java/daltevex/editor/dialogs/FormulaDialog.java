package daltevex.editor.dialogs;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import daltevex.metatex3.applet.editor.EditorApplet;

/**
 * The panel of the page's applet that holds the equation editor.
 */
public class FormulaDialog extends JPanel {
	public FormulaDialog(EditorApplet editor) {
		super(new BorderLayout());
		add(editor, BorderLayout.CENTER);
	}
}

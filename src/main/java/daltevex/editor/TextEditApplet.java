/*
 * Hosts an equation editor inside an applet, acting as that editor's AppletStub. start builds a
 * fresh editor through showDialog. showFormulaDialog swaps the content pane for a formula panel
 * and loads an equation. checkAnswer reports the editor's grade. showDialog must run before the
 * formula and grading methods, because they use the editor field. prepare rewrites a few numeric
 * character references into named entities.
 */
package daltevex.editor;

import java.applet.AppletStub;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.UIManager;

import netscape.javascript.JSObject;

import daltevex.editor.dialogs.FormulaDialog;
import daltevex.metatex3.applet.editor.EditorApplet;

public class TextEditApplet extends JApplet implements AppletStub {
	
	private FormulaDialog formulaDialog;
	
	private EditorApplet editor;
    
    public TextEditApplet() {
		super();
    }
    
    public void init() {
		// Set before super.init so split panes created afterwards use an empty divider border.
		UIManager.put("SplitPaneDivider.border", BorderFactory.createEmptyBorder());
		
		super.init();
    }

    public void start() {
		showDialog(null);
	}

    public void stop() {}

    public void destroy() {}

	public void appletResize(int width, int height) {}
    
    /**
     * The argument is ignored. Each call replaces the editor with a new one and runs its init and
     * start.
     */
    public void showDialog(JSObject obj) {
		editor = new EditorApplet(this);
		editor.setStub(this);
		editor.init();
		editor.start();
    }
    
	/**
	 * Rewrites numeric character references into named entities. null is returned unchanged.
	 * "&#0160;" and "&#160;" both become "&nbsp;".
	 */
	public String prepare(String xml) {
		if(xml != null) {
			// replaceAll takes a regex, but these patterns contain no special characters, so they
			// match literally.
			xml = xml.replaceAll("&#0160;", "&nbsp;");
			xml = xml.replaceAll("&#160;", "&nbsp;");
			xml = xml.replaceAll("&#x2265;", "&ge;");
			xml = xml.replaceAll("&#x2264;", "&le;");
		    xml = xml.replaceAll("&#x2248;", "&approx;");
		    }
		return xml;
	}

	public void showFormulaDialog(String equation) {
		formulaDialog = new FormulaDialog(editor);
		getContentPane().removeAll();
		getContentPane().add(formulaDialog);
		validate();
		
		// A parse failure is only printed. The last block is still selected afterwards.
		try {
			editor.setEquation(equation);
			} 
		catch (ParseException ex) {
			ex.printStackTrace();
			}
		editor.getModel().selectLastBlock();
	}

	public int checkAnswer() {
		return editor.checkAnswer().getGrade();
	}
}

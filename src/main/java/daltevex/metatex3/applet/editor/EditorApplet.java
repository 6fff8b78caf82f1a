package daltevex.metatex3.applet.editor;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.ScrollPane;
import java.text.ParseException;
import java.util.Vector;

import syteto.funcs2.Func;
import syteto.funcs2.Uncomparable;
import syteto.funcs2.Utils;
import syteto.parser2.IncorrectException;

import daltevex.metatex3.Block;
import daltevex.metatex3.Parser;
import daltevex.metatex3.applet.editor.gui.EditorView;
import daltevex.metatex3.applet.editor.gui.SubequationsPanel;

/**
 * The equation editor: the formula canvas over the symbol palette. Applet parameters: "config"
 * (the palette and model configuration; "systemset" edits a system or set of rows), "lefttext"
 * and "righttext" (labels beside the formula) and "answer" (the right answer, for checkAnswer).
 */
public class EditorApplet extends Applet {
	private static final String FOLDER = "/daltevex/metatex3/applet/editor/";
	private static final String LOCATOR = "daltevex.metatex3.applet.editor.Locator";
	private static final String SYSTEM_SET = "systemset";
	private static final int DEFAULT_WIDTH = 500;
	private static final int VIEW_HEIGHT = 120;

	private Component owner;
	private EditorModel model;
	private EditorView view;

	/**
	 * @param owner the component the editor is shown in; it gives the background colour and the
	 * width of the palette
	 */
	public EditorApplet(Component owner) {
		this.owner = owner;
	}

	public void init() {
		String config = getParameter("config");
		Parser parser = new Parser();
		SubEqFile file;
		try {
			try {
				file = new SubEqFile(FOLDER + "subs_" + config + ".txt", LOCATOR);
			} catch (Exception e) {
				file = new SubEqFile(FOLDER + "subs.txt", LOCATOR);
			}
			model = SYSTEM_SET.equals(config) ? new SystemSetEditorModel(parser, file) : new EditorModel(parser, file);
		} catch (Exception e) {
			throw new IllegalStateException("the palette file could not be loaded", e);
		}
		model.setBgColor(owner.getBackground());
		setBackground(owner.getBackground());

		int width = owner.getWidth() > 0 ? owner.getWidth() : DEFAULT_WIDTH;
		ScrollPane scrollPane = new ScrollPane();
		scrollPane.setPreferredSize(new Dimension(width, VIEW_HEIGHT));
		view = new EditorView(model, scrollPane, parser);
		view.setText(getParameter("lefttext"), getParameter("righttext"));
		scrollPane.add(view);

		SubequationsPanel palette = new SubequationsPanel(model, view, file, parser, config, new Dimension(width, 0));
		palette.init();

		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		add(palette, BorderLayout.SOUTH);
	}

	public void start() {
		view.requestFocus();
	}

	/** Loads the markup of a formula, without the outer \equation. */
	public void setEquation(String equation) throws ParseException {
		model.setEquationString(equation);
	}

	public EditorModel getModel() {
		return model;
	}

	/**
	 * Compares the formula with the parameter "answer", both in syteto's syntax and split alike
	 * into rows at commas and a row's bracketed entries at semicolons. An equation matches one
	 * equal up to a constant factor, an expression an equal one, and what syteto cannot parse the
	 * same text without spaces.
	 */
	public CheckResult checkAnswer() {
		String answer = getParameter("answer");
		String given = model.getRootBlock().toMathNotation();
		if (answer == null || given.trim().length() == 0) {
			return new CheckResult(0);
		}
		Vector expectedRows = split(answer, ',', false);
		Vector givenRows = split(given, ',', false);
		if (expectedRows.size() != givenRows.size()) {
			return new CheckResult(0);
		}
		for (int i = 0; i < expectedRows.size(); i++) {
			Vector expected = split((String)expectedRows.elementAt(i), ';', true);
			Vector entries = split((String)givenRows.elementAt(i), ';', true);
			if (expected.size() != entries.size()) {
				return new CheckResult(0);
			}
			for (int j = 0; j < expected.size(); j++) {
				if (!matches((String)expected.elementAt(j), (String)entries.elementAt(j))) {
					return new CheckResult(0);
				}
			}
		}
		return new CheckResult(1);
	}

	/**
	 * Splits at the delimiter outside brackets; inRow first takes off brackets that enclose the
	 * whole text, as they do a row's entries.
	 */
	private static Vector split(String s, char delimiter, boolean inRow) {
		s = s.trim();
		if (inRow && s.length() > 1 && Block.closingOf(s, 0) == s.length() - 1) {
			s = s.substring(1, s.length() - 1);
		}
		Vector parts = new Vector();
		int from = 0;
		for (int i = 0; i < s.length(); i++) {
			if ("([{".indexOf(s.charAt(i)) >= 0) {
				i = Math.max(i, Block.closingOf(s, i));
			} else if (s.charAt(i) == delimiter) {
				parts.addElement(s.substring(from, i));
				from = i + 1;
			}
		}
		parts.addElement(s.substring(from));
		return parts;
	}

	private static boolean matches(String expected, String given) {
		boolean equation = expected.indexOf('=') >= 0;
		try {
			Func f1 = new syteto.parser2.Parser().parse(expected);
			Func f2 = new syteto.parser2.Parser().parse(given);
			if (equation != given.indexOf('=') >= 0) {
				return false;
			}
			return equation ? Utils.Compare(f1, f2) : Utils.trueCompare(f1, f2, 1e-6);
		} catch (IncorrectException e) {
			return expected.replaceAll("\\s", "").equals(given.replaceAll("\\s", ""));
		} catch (Uncomparable e) {
			return false;
		}
	}
}

/*
 * Parses recursively with a cursor shared by the reading methods: parseItems reads items until a
 * closing brace or the end, parseItem dispatches on the first character to groups, scripts,
 * commands or text, and parseCommand reads a control word and its arguments. parse then gives the
 * root its font size, style and colour, which layoutChild passes down, and lays the tree out
 * against an offscreen context. createBlockImage draws a laid-out tree into a fresh image.
 */
package daltevex.metatex3;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Vector;

import daltevex.metatex3.applet.editor.EmptyBlock;
import daltevex.metatex3.applet.editor.EquationBlock;
import daltevex.metatex3.applet.editor.SubEqBlock;

/**
 * Reads the TeX-like markup into a tree of blocks whose offsets index the parsed string, lays the
 * tree out and draws it. Whitespace between items is not content; the spaces after a control word
 * without arguments belong to it. One item gives that item's block, several a plain Block.
 */
public class Parser {
	/**
	 * The root's font size; the smaller sizes of scripts and root indexes are derived from it
	 * during layout.
	 */
	private static final int FONT_SIZE = 20;

	/** Named symbols: control word, character drawn, math notation. */
	private static final String[][] SYMBOLS = {
		{"alpha", "\u03b1", "alpha"}, {"beta", "\u03b2", "beta"}, {"gamma", "\u03b3", "gamma"},
		{"delta", "\u03b4", "delta"}, {"epsilon", "\u03b5", "epsilon"}, {"zeta", "\u03b6", "zeta"},
		{"eta", "\u03b7", "eta"}, {"theta", "\u03b8", "theta"}, {"lambda", "\u03bb", "lambda"},
		{"mu", "\u03bc", "mu"}, {"nu", "\u03bd", "nu"}, {"xi", "\u03be", "xi"}, {"pi", "\u03c0", "pi"},
		{"rho", "\u03c1", "rho"}, {"sigma", "\u03c3", "sigma"}, {"tau", "\u03c4", "tau"},
		{"phi", "\u03c6", "phi"}, {"chi", "\u03c7", "chi"}, {"psi", "\u03c8", "psi"},
		{"omega", "\u03c9", "omega"}, {"Gamma", "\u0393", "Gamma"}, {"Delta", "\u0394", "Delta"},
		{"Sigma", "\u03a3", "Sigma"}, {"Phi", "\u03a6", "Phi"}, {"Omega", "\u03a9", "Omega"},
		{"cdot", "\u00b7", "*"}, {"times", "\u00d7", "*"}, {"div", "\u00f7", "/"}, {"pm", "\u00b1", "\u00b1"},
		{"le", "\u2264", "<="}, {"ge", "\u2265", ">="}, {"ne", "\u2260", "!="}, {"approx", "\u2248", "\u2248"},
		{"in", "\u2208", "\u2208"}, {"cup", "\u222a", "\u222a"}, {"cap", "\u2229", "\u2229"},
		{"infty", "\u221e", "infinity"}, {"emptyset", "\u2205", "emptyset"}, {"degree", "\u00b0", "\u00b0"},
	};
	private static final Hashtable SYMBOL_TABLE = new Hashtable();
	/**
	 * Each word is bounded by spaces, so the lookup with " " + word + " " matches whole words
	 * only.
	 */
	private static final String FONT_COMMANDS = " bold italic underline overline plain ";

	static {
		for (int i = 0; i < SYMBOLS.length; i++) {
			SYMBOL_TABLE.put(SYMBOLS[i][0], SYMBOLS[i]);
		}
	}

	/**
	 * A 1×1 image serves only for font metrics during layout, set with the hints createBlockImage
	 * draws with.
	 */
	private final Graphics2D graphics = prepare(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
	/**
	 * text and pos are the parse state shared by every reading method; parse resets them, so one
	 * instance parses one string at a time.
	 */
	private String text;
	private int pos;

	public Block parse(String s) throws ParseException {
		text = s;
		pos = 0;
		Vector items = parseItems();
		// parseItems stops at a '}' it cannot match, so leftover text means a stray closing brace.
		if (pos < text.length()) {
			throw new ParseException("unbalanced }", pos);
		}
		Block b = toBlock(items, 0, text.length());
		// Only the root needs this: layoutChild sets font size, style and colour on every block
		// below it.
		b.fontSize = FONT_SIZE;
		b.fontStyle = Font.PLAIN;
		b.color = Color.black;
		b.layout(graphics);
		return b;
	}

	/** An image of the laid-out block, drawn at the coordinates its children report. */
	public Image createBlockImage(Block b) {
		Dimension d = b.getSize();
		// BufferedImage rejects a zero width or height, which an empty formula would give.
		BufferedImage image = new BufferedImage(Math.max(1, d.width), Math.max(1, d.height), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = prepare(image);
		b.draw(g, 0, 0);
		g.dispose();
		return image;
	}

	private static Graphics2D prepare(BufferedImage image) {
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		return g;
	}

	private Vector parseItems() throws ParseException {
		Vector items = new Vector();
		skipSpaces();
		while (pos < text.length() && text.charAt(pos) != '}') {
			items.addElement(parseItem());
			skipSpaces();
		}
		return items;
	}

	/** Reads "{...}" and gives its content, spanning the text between the braces. */
	private Block parseGroup() throws ParseException {
		expect('{');
		// The span starts after '{' and, through pos - 1, ends at the index of '}'.
		int s = pos;
		Vector items = parseItems();
		expect('}');
		return toBlock(items, s, pos - 1);
	}

	private static Block toBlock(Vector items, int start, int end) {
		// Zero items, as in "{}", give a Block with no children whose math notation is empty.
		if (items.size() == 1) {
			return (Block)items.elementAt(0);
		}
		Block[] children = new Block[items.size()];
		items.copyInto(children);
		return new Block(start, end, children);
	}

	/** Reads "{...}" as raw text, for the arguments of \color and \bracem. */
	private String readArgument() throws ParseException {
		expect('{');
		int s = pos;
		while (pos < text.length() && text.charAt(pos) != '}') {
			// A backslash skips the next character, so an escaped brace such as \} does not end
			// the argument.
			pos += text.charAt(pos) == '\\' ? 2 : 1;
		}
		expect('}');
		return text.substring(s, pos - 1);
	}

	private void expect(char c) throws ParseException {
		// Whitespace before the wanted character is allowed, as in \frac {a} {b}.
		skipSpaces();
		if (pos >= text.length() || text.charAt(pos) != c) {
			throw new ParseException("'" + c + "' expected", pos);
		}
		pos++;
	}

	private void skipSpaces() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private Block parseItem() throws ParseException {
		int s = pos;
		char c = text.charAt(pos);
		if (c == '{') {
			return parseGroup();
		} else if (c == '\\') {
			return parseCommand();
		} else if (c == '^') {
			pos++;
			Block sup = parseGroup();
			return new ScriptBlock(s, pos, "^", new Block[] {sup});
		} else if (c == '_') {
			pos++;
			Block sub = parseGroup();
			// Spaces are skipped only to look for a superscript; without one, pos returns to e so
			// the block's span ends at the subscript's closing brace.
			int e = pos;
			skipSpaces();
			if (pos < text.length() && text.charAt(pos) == '^') {
				pos++;
				Block sup = parseGroup();
				return new ScriptBlock(s, pos, "_^", new Block[] {sub, sup});
			}
			pos = e;
			return new ScriptBlock(s, pos, "_", new Block[] {sub});
		}
		pos++;
		// A run of letters, digits and dots, such as x2.5, becomes one text block; any other
		// character stands alone.
		if (Character.isLetterOrDigit(c) || c == '.') {
			while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
				pos++;
			}
		}
		return new TextBlock(s, pos, text.substring(s, pos));
	}

	private Block parseCommand() throws ParseException {
		int s = pos++;
		if (pos >= text.length()) {
			throw new ParseException("command expected", s);
		}
		char c = text.charAt(pos);
		if (!Character.isLetter(c)) {
			pos++;
			// \: and \; draw one and two spaces and have empty math notation.
			if (c == ':' || c == ';') {
				return new TextBlock(s, pos, c == ':' ? " " : "  ", "", String.valueOf(c));
			} else if ("{}\\_^".indexOf(c) >= 0) {
				// Escapes such as \{ give the character itself.
				return new TextBlock(s, pos, String.valueOf(c));
			}
			throw new ParseException("unknown command \\" + c, s);
		}
		while (pos < text.length() && Character.isLetter(text.charAt(pos))) {
			pos++;
		}
		String word = text.substring(s + 1, pos);
		skipSpaces();
		if (word.equals(EquationBlock.HANDLED_TAG)) {
			Block content = parseGroup();
			return new EquationBlock(s, pos, content);
		} else if (word.equals(SubEqBlock.HANDLED_TAG)) {
			Block content = parseGroup();
			return new SubEqBlock(s, pos, content);
		} else if (word.equals(EmptyBlock.HANDLED_TAG)) {
			return new EmptyBlock(s, pos);
		} else if (word.equals("frac")) {
			Block numerator = parseGroup();
			Block denominator = parseGroup();
			return new FracBlock(s, pos, numerator, denominator);
		} else if (word.equals("root")) {
			Block index = parseGroup();
			Block radicand = parseGroup();
			return new RootBlock(s, pos, index, radicand);
		} else if (word.equals("bracem")) {
			// The backslashes that escape the brackets are removed, so {\{\}} gives the pair {}.
			String brackets = readArgument().replaceAll("\\\\", "");
			if (brackets.length() != 2) {
				throw new ParseException("bracket pair expected", s);
			}
			Block content = parseGroup();
			return new BracemBlock(s, pos, brackets, content);
		} else if (word.equals("color")) {
			Color color;
			try {
				// The argument is read as hexadecimal, so ff0000 gives red.
				color = new Color(Integer.parseInt(readArgument(), 16));
			} catch (NumberFormatException e) {
				throw new ParseException("colour rrggbb expected", s);
			}
			Block content = parseGroup();
			return new FontBlock(s, pos, word, color, content);
		} else if (FONT_COMMANDS.indexOf(" " + word + " ") >= 0) {
			// Reached only after color, the one font command with an extra argument, has been
			// tried.
			Block content = parseGroup();
			return new FontBlock(s, pos, word, null, content);
		} else if (SYMBOL_TABLE.containsKey(word)) {
			String[] symbol = (String[])SYMBOL_TABLE.get(word);
			// The table row gives the drawn character and the math notation; the control word
			// becomes the block's name.
			return new TextBlock(s, pos, symbol[1], symbol[2], word);
		}
		throw new ParseException("unknown command \\" + word, s);
	}
}

package daltevex.metatex3;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

/**
 * Text drawn in the font in force: a run of letters and digits, a single other character, a
 * named symbol or a space. Binary operators and relations get space on both sides.
 */
public class TextBlock extends Block {
	private static final String SPACED = "+-=<>\u00b1\u2213\u00d7\u00f7\u00b7\u2264\u2265\u2260\u2248\u2261\u2208\u2209\u222a\u2229\u2282";

	private String text;
	private String notation;
	/** Room for ink left of the pen position, as italic f and j have. */
	private int left;

	public TextBlock(int start, int end, String text) {
		this(start, end, text, text, "");
	}

	/**
	 * @param notation what toMathNotation gives
	 * @param name the control word it was written with, "" for plain text
	 */
	public TextBlock(int start, int end, String text, String notation, String name) {
		super(start, end, null);
		this.text = text;
		this.notation = notation;
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public String toMathNotation() {
		return notation;
	}

	protected void layout(Graphics g) {
		FontMetrics fm = g.getFontMetrics(getFont());
		Rectangle2D ink = getFont().createGlyphVector(fm.getFontRenderContext(), text).getVisualBounds();
		left = Math.max(0, (int)Math.ceil(-ink.getX()));
		width = left + Math.max(fm.stringWidth(text), (int)Math.ceil(ink.getMaxX()));
		ascent = fm.getAscent();
		descent = fm.getDescent();
		lspace = rspace = text.length() == 1 && SPACED.indexOf(text) >= 0 ? fontSize / 5 : 0;
	}

	protected void draw(Graphics g, int x, int y) {
		g.setColor(color);
		g.setFont(getFont());
		g.drawString(text, x + left, y + ascent);
	}
}

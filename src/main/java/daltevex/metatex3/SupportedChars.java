package daltevex.metatex3;

/**
 * The characters a user may type into a formula: digits, Latin letters, operators, brackets and
 * punctuation. The editor escapes { } \ _ and ^ before they reach the parser.
 */
public class SupportedChars {
	public static final char[] CHARS =
		("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
		+ "+-*/=<>%!()[]{}|.,;:?'\"\\_^").toCharArray();
}

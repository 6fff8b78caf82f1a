package daltevex.metatex3.applet.editor;

import daltevex.metatex3.Block;
import daltevex.metatex3.FontBlock;

/**
 * Rewrites the text of a parsed formula by its blocks: drops subequation wrappers, deleted blocks
 * or an attribute's wrappers, or adds an attribute inside each \plain that would cancel it.
 */
public class EquationConverter {
	private static final int REMOVE_SUBS = 0;
	private static final int REMOVE_DELETED = 1;
	private static final int REMOVE_ATTRIBUTE = 2;
	private static final int ADD_ATTRIBUTE = 3;

	/** Drops each "\se{" and its "}". */
	public static String removeSubs(Block root, String text) {
		return write(root, text, REMOVE_SUBS, null);
	}

	/**
	 * Drops the text of the blocks marked deleted. A font block or a plain block left with nothing
	 * but deleted children is marked deleted too, so a font block left empty goes whole.
	 */
	public static String removeEmptyFontBlocks(Block root, String text) {
		markEmpty(root);
		return write(root, text, REMOVE_DELETED, null);
	}

	/** Puts "\attr{...}" inside each \plain block, which would otherwise cancel the attribute. */
	public static String addAttribute(Block root, String text, String attr) {
		return write(root, text, ADD_ATTRIBUTE, attr);
	}

	/** Drops the wrappers of the attribute's blocks, "\attr{" (for colour "\color{..}{") and "}". */
	public static String removeAttribute(Block root, String text, String attr) {
		return write(root, text, REMOVE_ATTRIBUTE, attr);
	}

	private static boolean markEmpty(Block b) {
		if (b.isDeleted()) {
			return true;
		}
		Block[] children = b.getChildren();
		boolean empty = children.length > 0;
		for (int i = 0; i < children.length; i++) {
			empty &= markEmpty(children[i]);
		}
		if (empty && (b instanceof FontBlock || b.getClass().equals(Block.class))) {
			b.setDeleted(true);
			return true;
		}
		return false;
	}

	private static String write(Block root, String text, int mode, String attr) {
		StringBuffer sb = new StringBuffer(text.substring(0, root.getStart()));
		write(root, text, mode, attr, sb);
		return sb.append(text.substring(root.getEnd())).toString();
	}

	/**
	 * Copies the block's text, its children rewritten in turn. The text before the first child is
	 * the wrapper's opening, the last character the wrapper's closing brace.
	 */
	private static void write(Block b, String text, int mode, String attr, StringBuffer sb) {
		if (mode == REMOVE_DELETED && b.isDeleted()) {
			return;
		}
		boolean unwrap = mode == REMOVE_SUBS && b instanceof SubEqBlock
			|| mode == REMOVE_ATTRIBUTE && b instanceof FontBlock && b.getName().equals(attr);
		boolean wrap = mode == ADD_ATTRIBUTE && b instanceof FontBlock && b.getName().equals("plain");
		Block[] children = b.getChildren();
		int pos = b.getStart();
		for (int i = 0; i < children.length; i++) {
			if (i > 0 || !unwrap) {
				sb.append(text.substring(pos, children[i].getStart()));
			} else {
				endWord(sb);
			}
			if (i == 0 && wrap) {
				sb.append("\\" + attr + "{");
			}
			write(children[i], text, mode, attr, sb);
			pos = children[i].getEnd();
		}
		if (wrap) {
			sb.append("}");
		}
		sb.append(text.substring(pos, unwrap ? b.getEnd() - 1 : b.getEnd()));
		if (unwrap) {
			endWord(sb);
		}
	}

	/** Ends a control word written last with a space, so letters after a dropped brace stay apart. */
	private static void endWord(StringBuffer sb) {
		int i = sb.length();
		while (i > 0 && Character.isLetter(sb.charAt(i - 1))) {
			i--;
		}
		if (i > 0 && i < sb.length() && sb.charAt(i - 1) == '\\') {
			sb.append(' ');
		}
	}
}

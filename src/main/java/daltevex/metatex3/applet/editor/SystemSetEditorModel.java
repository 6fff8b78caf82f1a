/*
 * Edits an equation laid out as a set of rows inside a bracket, each row a bracketed group of
 * cells separated by `;` cells, with `,` subequations between rows. `addElement` either adds an
 * empty column to every row or inserts a new row sized to match the first row.
 * `filterEquationBeforeSet` strips stray separators and any top-level pieces that break the
 * row/comma alternation.
 */
package daltevex.metatex3.applet.editor;

import java.text.ParseException;
import java.util.Arrays;

import daltevex.metatex3.Block;
import daltevex.metatex3.BracemBlock;
import daltevex.metatex3.Parser;
import daltevex.metatex3.TextBlock;

public final class SystemSetEditorModel extends EditorModel
{
	/**
	 * Subequation placed between two rows.
	 */
	private static final String DELIM = "\\se{,}";

	public SystemSetEditorModel(Parser parser, SubEqFile subequationsFile) 
	throws ParseException
	{
		super(parser, subequationsFile);
	}
	
	public void addElement(String eq) 
	throws ParseException
	{
		// This exact string is treated as the new column to append to every row, not as a row.
		if (eq.equals(";\\: \\empty")) 
		{
			selectLastBlock();
			Block[] subBlocks = getRootBlock().getChildren()[0].getChildren();

			// Only even indexes hold rows; odd ones are the comma delimiters.
			for (int i = 0; i < subBlocks.length; i += 2) 
			{
				setSelectedBlock(findBaseBlock(subBlocks[i]));
				insert(eq);

				// Each insert rebuilds the tree, so the row list is read again before moving on.
				subBlocks = getRootBlock().getChildren()[0].getChildren();
			}
		} 
		else 
		{
			int dir = getDir();
			Block selectedBlock = getSelectedBlock();
			selectLastBlock();

			// The new row gets as many cells as the first row. For example, with size 3 and eq "x"
			// it becomes \se{\bracem{()}{x\se{;\: \empty }\se{;\: \empty }}}.
			int size = findBaseBlock(getRootBlock().getChildren()[0].getChildren()[0]).getChildren().length;
			StringBuffer eq2 = new StringBuffer("\\se{\\bracem{()}{").append(eq);

			for (int i = 0; i < size - 1; i++)
			{
				eq2.append("\\se{;\\: \\empty }");
			}

			eq2.append("}}");

			// The direction and selection saved earlier are restored, because `selectLastBlock`
			// moved them.
			setSelectedBlock(findBlockForSelection(selectedBlock, dir));
			setDir(dir);
			
			// NEXT inserts after the selection, so the delimiter goes before the new row;
			// otherwise it follows it.
			if (dir == NEXT)
			{
				eq2.insert(0, DELIM);
			} 
			else 
			{
				eq2.append(DELIM);
			}

			insertSub(eq2.toString());
		}
	}

	String filterEquationBeforeSet(String eq) 
	throws ParseException
	{
		String result = super.filterEquationBeforeSet(eq);
		// Turns a separator cell that opens a row into a plain empty cell.
		result = result.replaceAll("\\\\se\\{\\\\bracem\\{\\(\\)\\}\\{\\\\se\\{;\\\\: \\\\empty ?\\}",
				"\\\\se\\{\\\\bracem\\{\\(\\)\\}\\{\\\\se\\{\\\\empty \\}");

		if (getRootBlock() != null) 
		{
			Block[] subBlocks = getParser().parse(result).getChildren()[0].getChildren();

			for (int i = 0; i < subBlocks.length; i += 2) 
			{
				Block b = findBaseBlock(subBlocks[i]);

				if (b != null) 
				{
					Block[] childs = b.getChildren();

					if (childs.length > 1) 
					{
						for (int j = 0; j < childs.length; j++)
						{
							// For a row's first cell with three children whose text is ";", the
							// cell is replaced by an empty one. For a later two-child ";" cell, it
							// is removed and scanning of that row stops.
							if (j == 0 && childs[j].getChildren()[0].getChildren().length == 3
									&& childs[j].getChildren()[0].toMathNotation().equals(";")) 
							{
								result = replaceBlock(result, childs[j], "\\se{\\empty }");
							} 
							else if (childs[j].getChildren()[0].getChildren().length == 2
									&& childs[j].getChildren()[0].toMathNotation().equals(";")) 
							{
									result = removeBlock(result, childs[j]);
									break;
							}
						}
					}
				}
			}
		}

		result = result.trim();

		Block[] subBlocks = getParser().parse(result).getChildren()[0].getChildren();

		boolean even = true;

		if (subBlocks.length > 1) 
		{
			// The walk stops at the first piece that is not a SubEqBlock. Even positions must hold
			// a bracket and odd positions a "," text, otherwise the piece is dropped. `even` flips
			// only when a piece is kept.
			for (int i = 0; (i < subBlocks.length)
					&& subBlocks[i].getClass() == SubEqBlock.class; i++) 
			{
				if (subBlocks[i].getChildren().length != 1) 
				{
					result = removeBlock(result, subBlocks[i]);
					break;
				}

				Block child = subBlocks[i].getChildren()[0];

				if (even && child.getClass() != BracemBlock.class) 
				{
					result = removeBlock(result, subBlocks[i]);
				} 
				else if (!even && child.getClass() == TextBlock.class) 
				{
					if (",".equals(((TextBlock) child).getText())) 
					{
						even = !even;
					} 
					else 
					{
						result = removeBlock(result, subBlocks[i]);
					}
				} 
				else if (!even && child.getClass() != TextBlock.class) 
				{
					result = removeBlock(result, subBlocks[i]);
				} 
				else 
				{
					even = !even;
				}
			}
		}

		return result.trim();
	}

	/**
	 * Cuts out the block and prepends as many spaces as were removed, so text after it keeps the
	 * offsets parsed earlier. This lets the forward loops keep using later blocks' positions. The
	 * padding is trimmed later.
	 */
	private static String removeBlock(String eq, Block b)
	{
		String result = new StringBuffer().append(eq.substring(0, b.getStart())).append(eq.substring(b.getEnd())).toString();
		
		char[] cArray = new char[eq.length() - result.length()];
		Arrays.fill(cArray, ' ');
		return new StringBuffer().append(new String(cArray)).append(result).toString();
	}

	/**
	 * Pads the front by the length lost when the replacement is shorter, so later offsets still
	 * match.
	 */
	private static String replaceBlock(String eq, Block b, String eq2) 
	{
		String result = new StringBuffer().append(eq.substring(0, b.getStart())).append(eq2).append(eq.substring(b.getEnd())).toString();
		char[] cArray = new char[eq.length() - result.length()];
		Arrays.fill(cArray, ' ');
		return new StringBuffer().append(new String(cArray)).append(result).toString();
	}

	/**
	 * Follows first children down to a bracket or a leaf, then takes one more first child, which
	 * is the node whose children are the row's cells. Null gives null.
	 */
	private static Block findBaseBlock(Block b) 
	{
		Block result = b;
		
		if (result != null) 
		{
			while (!(result instanceof BracemBlock) && result.getChildren().length > 0)
			{
				result = result.getChildren()[0];
			}
			
			if (result.getChildren().length > 0)
			{
				result = result.getChildren()[0];
			}
		}

		return result;
	}

	/**
	 * Finds the siblings of the first SubEqBlock on the first-child chain. It returns `current` if
	 * it is one of them, otherwise the last sibling for NEXT or the first for any other direction.
	 */
	private Block findBlockForSelection(Block current, int dir)
	{
		Block rootBlock = getRootBlock();
		Block subBlock = findSubEqBlock(rootBlock);
		Block[] allSubBlocks = rootBlock.findParent(subBlock).getChildren();
		int idx = (dir == NEXT) ? (allSubBlocks.length - 1) : 0;
		Block result = allSubBlocks[idx];

		for (int i = 0; i < allSubBlocks.length; i++)
		{
			if (allSubBlocks[i].equals(current)) 
			{
				result = current;
				break;
			}
		}
		
		return result;
	}

	private static Block findSubEqBlock(Block b) 
	{
		Block result = b;

		if (result != null) 
		{
			while (!(result instanceof SubEqBlock) && result.getChildren().length > 0)
			{
				result = result.getChildren()[0];
			}
		}

		return result;
	}

}

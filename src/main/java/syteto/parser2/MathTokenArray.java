/*
 * Token list for equations. After base tokenizing it requires exactly one "=" token and throws
 * IncorrectException for none or several. It then replaces that token with two delimiter tokens
 * and appends a third at the end.
 */
package syteto.parser2;

public class MathTokenArray extends TokenArrayBase
{
	public boolean setTokens(String expr) throws IncorrectException
	{
		boolean ok = super.setTokens(expr);
		if (!ok) return false;
		// exactly one "=" is required
		int pos = find("=", 0);
		if (pos == -1) throw new IncorrectException();
		if (find("=", pos + 1) != -1) throw new IncorrectException();
		// replace "=" with delimiter tokens and close with a final delimiter
		m_tokens.removeElementAt(pos);
		m_tokens.insertElementAt(delimiters[1], pos);
		m_tokens.insertElementAt(delimiters[5], pos + 1);
		m_tokens.addElement(delimiters[6]);
		return true;
	}
	////////////////////////////////////////////////////////////////////////////
	protected int find(String text, int pos)
	{
		int size = m_tokens.size();
		for (int i = pos; i < size; i++)
			if (text.equals(((Token) m_tokens.elementAt(i)).getString()))
				return i;
		return -1;
	}
}  // MathTokenArray.java

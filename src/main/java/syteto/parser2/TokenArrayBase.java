/*
 * Splits the text that Parser.parse has rewritten into Tokens. At each place the longest keyword,
 * delimiter, caller's token or named variable wins; otherwise a number, or one Latin letter as the
 * argument. Spaces are skipped and any other character is an IncorrectException.
 */
package syteto.parser2;

import java.util.Vector;
import syteto.funcs2.*;

public class TokenArrayBase
{
	// Function names; Parser.prepareString wraps their arguments in brackets.
	static Token[] keywords = {
		new Token("sin", 8, new SinFunc()), new Token("cos", 8, new CosFunc()),
		new Token("tg", 8, new TanFunc()), new Token("ctg", 8, new CotanFunc()),
		new Token("arcsin", 8, new AsinFunc()), new Token("arccos", 8, new AcosFunc()),
		new Token("arctg", 8, new AtanFunc()), new Token("arcctg", 8, new AcotanFunc()),
		new Token("sh", 8, new ShFunc()), new Token("ch", 8, new ChFunc()),
		new Token("arsh", 8, new AshFunc()), new Token("arch", 8, new Ach2Func()),
		new Token("arth", 8, new AthFunc()), new Token("exp", 8, new ExpFunc()),
		new Token("ln", 8, new LnFunc()), new Token("sqrt", 8, new SqrtFunc()),
		new Token("abs", 8, new AbsFunc()),
		// Parser.primeExpr reads "lg(a)" and "log(a, b)"
		new Token("lg", 8, new LogFunc()), new Token("log", 8, new LogFunc())
	};
	// MathTokenArray uses index 1 "-", 5 "(" and 6 ")"; only "^" has type 7.
	static Token[] delimiters = {
		new Token("+", 1, null), new Token("-", 1, null), new Token("*", 1, null),
		new Token("/", 1, null), new Token("%", 1, null), new Token("(", 1, null),
		new Token(")", 1, null), new Token("^", 7, null), new Token(",", 1, null),
		new Token("{", 1, null), new Token("}", 1, null), new Token("[", 1, null),
		new Token("]", 1, null), new Token("=", 1, null)
	};
	private static final String DIGITS = "0123456789.";
	protected Vector m_tokens = new Vector();
	private Vector m_newTokens = new Vector();
	private Vector m_variables = new Vector();
	// the argument letter of the last expression, null when it had none
	private String m_variable;
	////////////////////////////////////////////////////////////////////////////
	public Token getToken(int pos)
	{
		return (Token) m_tokens.elementAt(pos);
	}
	////////////////////////////////////////////////////////////////////////////
	public int getSize()
	{
		return m_tokens.size();
	}
	////////////////////////////////////////////////////////////////////////////
	public void addNewToken(Token tok)
	{
		m_newTokens.addElement(tok);
	}
	////////////////////////////////////////////////////////////////////////////
	public void setNewTokenAt(int pos, Token tok)
	{
		m_newTokens.setElementAt(tok, pos);
	}
	////////////////////////////////////////////////////////////////////////////
	public void removeNewTokenAt(int pos)
	{
		m_newTokens.removeElementAt(pos);
	}
	////////////////////////////////////////////////////////////////////////////
	public void addVariable(String name, Func f)
	{
		m_variables.addElement(new Token(name, 17, f));
	}
	////////////////////////////////////////////////////////////////////////////
	public String getVariable()
	{
		return m_variable;
	}
	////////////////////////////////////////////////////////////////////////////
	public boolean setTokens(String text) throws IncorrectException
	{
		m_tokens.removeAllElements();
		m_variable = null;
		int pos = 0;
		while (pos < text.length())
		{
			char ch = text.charAt(pos);
			Token tok = longest(keywords, text, pos, null);
			tok = longest(delimiters, text, pos, tok);
			tok = longest(m_newTokens.toArray(), text, pos, tok);
			tok = longest(m_variables.toArray(), text, pos, tok);
			if (tok == null && DIGITS.indexOf(ch) >= 0)
			{
				// digits and dots; "1.2.3" or "." fails in parseDouble
				int end = pos + 1;
				while (end < text.length() && DIGITS.indexOf(text.charAt(end)) >= 0)
					end++;
				String num = text.substring(pos, end);
				try
				{
					tok = new Token(num, 14, new ConstFunc(Double.parseDouble(num)));
				}
				catch (NumberFormatException ex)
				{
					throw new IncorrectException();
				}
			}
			else if (tok == null && (ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z'))
			{
				// the grammar has one argument: a second free letter is an error
				String letter = String.valueOf(ch);
				if (m_variable != null && !m_variable.equals(letter))
					throw new IncorrectException();
				m_variable = letter;
				tok = new Token(letter, 16, new LinearFunc());
			}
			if (tok != null)
			{
				m_tokens.addElement(tok);
				pos += tok.getString().length();
			}
			else if (ch == ' ')
				pos++;
			else
				throw new IncorrectException();
		}
		return true;
	}
	////////////////////////////////////////////////////////////////////////////
	private static Token longest(Object[] list, String text, int pos, Token best)
	{
		// keeps best unless a longer token of list starts at pos; empty texts never match
		for (int i = 0; i < list.length; i++)
		{
			String s = ((Token) list[i]).getString();
			if (s.length() > (best == null ? 0 : best.getString().length()) && text.startsWith(s, pos))
				best = (Token) list[i];
		}
		return best;
	}
} // TokenArrayBase.java

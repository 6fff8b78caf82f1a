/*
 * Turns expression text into a Func tree. parse first rewrites the text: a space before each
 * "exp", an equation a=b into a-(b), Greek names into single letters, keyword arguments wrapped in
 * parentheses, and pi and e written as numbers. It then tokenizes into m_tokenArray and descends
 * addExpr, multExpr, condExpr, unaryExpr, powerExpr and primeExpr, which share the cursor m_nPos.
 * All tokens must be consumed, and the result comes back in a WrapperFunc.
 */
package syteto.parser2;

import syteto.funcs2.AddFunc;
import syteto.funcs2.ComposedFunc;
import syteto.funcs2.ConstFunc;
import syteto.funcs2.Divide3Func;
import syteto.funcs2.DivideFunc;
import syteto.funcs2.FractFunc;
import syteto.funcs2.Func;
import syteto.funcs2.IntFunc;
import syteto.funcs2.LogFunc;
import syteto.funcs2.MinusFunc;
import syteto.funcs2.MultFunc;
import syteto.funcs2.PowFunc;
import syteto.funcs2.UnaryMinusFunc;
import syteto.funcs2.UndefinedFunc;
import syteto.funcs2.WrapperFunc;

public class Parser
{
	/**
	 * Subclasses swap in their own tokenizer in their constructor.
	 */
	protected TokenArrayBase m_tokenArray = new TokenArrayBase();
	/**
	 * Index of the next unread token; every grammar method advances it past what it consumes.
	 */
	protected int m_nPos;
	////////////////////////////////////////////////////////////////////////////
	private Token getToken(int pos)
	{
		return m_tokenArray.getToken(pos);
	}
	////////////////////////////////////////////////////////////////////////////
	public void addNewToken(Token tok)
	{
		m_tokenArray.addNewToken(tok);
	}
	////////////////////////////////////////////////////////////////////////////
	public void setNewTokenAt(int pos, Token tok)
	{
		m_tokenArray.setNewTokenAt(pos, tok);
	}
	////////////////////////////////////////////////////////////////////////////
	public void removeNewTokenAt(int pos)
	{
		m_tokenArray.removeNewTokenAt(pos);
	}
	////////////////////////////////////////////////////////////////////////////
	public void addVariable(String name, Func f)
	{
		// Applies the same substitutions parse makes, so a variable registered as "alpha" matches
		// the rewritten text.
		name = replaceAll(name, "alpha", "j");
		name = replaceAll(name, "beta", "k");
		name = replaceAll(name, "gamma", "o");
		
		m_tokenArray.addVariable(name, f);
	}
	////////////////////////////////////////////////////////////////////////////
	public String getVariable()
	{
		return m_tokenArray.getVariable();
	}
	////////////////////////////////////////////////////////////////////////////
	public Func parse(String expr) throws IncorrectException
	{
		try
		{
			int index = 0;
			StringBuffer sb = new StringBuffer(expr);
			// The step of 4 moves past the inserted space and the three letters so the same match
			// is not found again; "2exp(x)" becomes "2 exp(x)".
			while ((index = sb.toString().indexOf("exp", index)) >= 0)
			{
				sb.insert(index, " ");
				index += 4;
			}
			expr = sb.toString();
			
			index = expr.indexOf('=');
			// Only the first "=" splits the text: "x^2=4" becomes "x^2-(4)", so the tree is zero
			// where the equation holds. MathTokenArray splits the tokens in the same way instead.
			if (index >= 0 && !(m_tokenArray instanceof MathTokenArray))
			{
				String left = expr.substring(0, index);
				String right = expr.substring(index + 1);
				expr = left + "-(" + right + ")";
			}
			expr = replaceAll(expr, "alpha", "j");
			expr = replaceAll(expr, "beta", "k");
			expr = replaceAll(expr, "gamma", "o");
			expr = prepareString(expr);
			expr = setConstants(expr);
		}
		catch (Exception ex)
		{
			throw new IncorrectException();
		}
		m_nPos = 0;
		try
		{
			m_tokenArray.setTokens(expr);
			Func f = addExpr();
			// Leftover tokens mean the grammar stopped early; "(x))" stops after "(x)" with one
			// token unread.
			if (m_nPos != m_tokenArray.getSize())
				throw new IncorrectException();
			return new WrapperFunc(f); 
		}
		catch (IncorrectException ie)
		{
			throw ie;
		}
	}
	////////////////////////////////////////////////////////////////////////////
	private static String setConstants(String text)
	{
		// pi is replaced first. Then each "e" that comes after a separator, an operator or a comma
		// or at the start, and does not begin "exp", becomes Math.E in parentheses.
		String result = replaceAll(text, "pi", "(" + Math.PI + ")");

		for (int index = 0; (index = result.indexOf("e", index)) >= 0; index++)
		{
			char ch = ' ';
			if (index > 0) ch = result.charAt(index - 1);
			if (ch == ' ' || ch == '*' || ch == '/' || ch == '+' || ch == '-' || ch == '(' || ch == ')' || ch == '^' || ch == ',' || ch == '=')
			{
				if (result.length() < index + 3 || ! "exp".equals(result.substring(index, index + 3)))
				{
					result = result.substring(0, index) + "(" + Math.E + ")" + result.substring(index + 1);
				}
				continue;
			}
			// An "e" after any other character works as an exponent marker: "5e2" becomes "5*10^2",
			// and "5e(2+x)" becomes "5*10^((2)+x)", because the wrapped span is the next character
			// plus the letters, digits and dots after it.
			if (result.length() > index + 1)
			{
				char c = result.substring(index + 1, index + 2).charAt(0);
				if (Character.isLetterOrDigit(c)) // 5e2 -> 5*10^2 
					result = result.substring(0, index) + "*10^" + result.substring(index + 1);
				else if (result.length() > index + 2)// 5e(2+x) -> 5*10^(2+x)
				{
					int exponentEnd = index + 2;
					for (; exponentEnd < result.length(); exponentEnd++)
					{
						c = result.charAt(exponentEnd);
						if (!Character.isLetterOrDigit(c) && c != '.')
							break;
					}
					result = result.substring(0, index) + "*10^(" + result.substring(index + 1, exponentEnd) + ")" + result.substring(exponentEnd);
				}
			}
		}
		return result;
	}
	////////////////////////////////////////////////////////////////////////////
	private static String replaceAll(String text, String target, String replacement)
	{
		int index = 0;
		// Plain substring replacement that restarts from the beginning after each change, so the
		// replacement must not contain the pattern or the loop never ends.
		while ((index = text.indexOf(target)) >= 0)
			text = text.substring(0, index) + replacement + text.substring(index + target.length());
		return text;
	}
	////////////////////////////////////////////////////////////////////////////
	private static String prepareString(String text)
	{
		StringBuffer sb = new StringBuffer(text);
		String t;
		int index;
		for (int i = 0; i < TokenArrayBase.keywords.length; i++)
		{
			t = TokenArrayBase.keywords[i].getString();
			index = 0;
			// text is refreshed from the buffer on every loop test, so returning it yields the
			// buffer's final contents.
			while ((index = (text = sb.toString()).indexOf(t, index)) >= 0)
			{
				char ch = ' ';
				int pref = index - 1;
				while (pref >= 0 && (ch = sb.charAt(pref)) == ' ')
					pref--;
				// A digit before a keyword, with spaces allowed in between, gets an implicit "*",
				// and index moves one to stay on the keyword; "2 sin x" becomes "2* sin x".
				if (ch >= '0' && ch <= '9')
				{
					sb.insert(pref + 1, '*');
					index++;
				}

				index += t.length();

				while ((ch = sb.charAt(index)) == ' ')
					index++;
				if (ch == '(')
					continue;
				// A keyword not followed by "(" has its argument wrapped up to the next operator, "="
				// or bracket, or to the end; "sin x+1" becomes "sin (x)+1".
				sb.insert(index, '(');
				index++;
				while (index < sb.length())
				{
					char c = sb.charAt(index);
					if (c == '+' || c == '-' || c == '/' || c == '*' || c == '(' || c == ')' || c == '^' || c == '=')
					{
						sb.insert(index, ')');
						break;
					}
					else
						index++;
				}
				if (index == sb.length())
					sb.append(')');
			}
		}
		return text;
	}
	////////////////////////////////////////////////////////////////////////////
	private Func addExpr() throws IncorrectException
	{
		// Sums associate to the left: "a-b-c" builds MinusFunc(MinusFunc(a,b),c).
		Func f1 = multExpr();

		while (m_nPos < m_tokenArray.getSize() && (getToken(m_nPos).getString().equals("+") || getToken(m_nPos).getString().equals("-")))
			if (getToken(m_nPos).getString().equals("+"))
			{
				m_nPos++;
				f1 = new AddFunc(f1, multExpr());
			}
			else if (getToken(m_nPos).getString().equals("-"))
			{
				m_nPos++;
				f1 = new MinusFunc(f1, multExpr());
			}
		return f1;
	}
	////////////////////////////////////////////////////////////////////////////
	private Func multExpr() throws IncorrectException
	{
		Func f1 = condExpr();
		while (m_nPos < m_tokenArray.getSize() && (getToken(m_nPos).getString().equals("*") || getToken(m_nPos).getString().equals("/") || getToken(m_nPos).getString().equals("%")))
		{
			String t = getToken(m_nPos).getString();
			if (t.equals("*"))
			{
				m_nPos++;
				f1 = new MultFunc(f1, condExpr());
			}
			else if (t.equals("/"))
			{
				m_nPos++;
				f1 = new DivideFunc(f1, condExpr());
			}
			else if (t.equals("%"))
			{
				// "%" builds a Divide3Func only when the left side is a ConstFunc or
				// UnaryMinusFunc and the right side is a DivideFunc, as in "2%(3/4)"; in every
				// other case it builds a plain product.
				m_nPos++;
				Func f2 = condExpr();
				if ((f1 instanceof ConstFunc || f1 instanceof UnaryMinusFunc) && f2 instanceof DivideFunc)
					f1 = new Divide3Func(f1, (DivideFunc) f2);
				else
					f1 = new MultFunc(f1, f2);
			}
		}
		return f1;
	}
	////////////////////////////////////////////////////////////////////////////
	private Func condExpr() throws IncorrectException
	{
		return unaryExpr();
	}
	////////////////////////////////////////////////////////////////////////////
	private Func unaryExpr() throws IncorrectException
	{
		// At the end of input this returns an UndefinedFunc instead of failing, so a trailing "+"
		// or "-" gets an UndefinedFunc as its right operand.
		if (m_nPos >= m_tokenArray.getSize()) return new UndefinedFunc();
		if (getToken(m_nPos).getString().equals("+"))
		{
			m_nPos++;
			return powerExpr();
		}
		else if (getToken(m_nPos).getString().equals("-"))
		{
			m_nPos++;
			// A sign applies to a whole power, so "-x^2" becomes UnaryMinusFunc(PowFunc(x,2)).
			return new UnaryMinusFunc(powerExpr());
		}
		return powerExpr();
	}
	private Func powerExpr() throws IncorrectException
	{
		Func f1 = primeExpr();
		while (m_nPos < m_tokenArray.getSize() && (getToken(m_nPos).getString().equals("^") 
			|| getToken(m_nPos).getType() == 7 
			|| getToken(m_nPos).getString().equals("log")))
		{
			// Each exponent is a single primeExpr and powers chain to the left: "2^3^2" is
			// PowFunc(PowFunc(2,3),2), which is 64.
			if (getToken(m_nPos).getString().equals("^"))
			{
				m_nPos++;
				f1 = new PowFunc(f1, primeExpr()); 
			}
			else if (getToken(m_nPos).getString().equals("log"))
			{
				// Infix "log" builds a LogFunc with the left operand first and the following
				// primary second.
				m_nPos++;
				f1 = new LogFunc(f1, primeExpr());
			}
		}
		
		return f1;
	}
	////////////////////////////////////////////////////////////////////////////
	private Func primeExpr() throws IncorrectException
	{
		if (m_nPos >= m_tokenArray.getSize()) throw new IncorrectException();
		// Round brackets return the inner tree itself. Curly and square brackets wrap it in a
		// ComposedFunc with FractFunc or IntFunc as the outer function.
		if (getToken(m_nPos).getString().equals("("))
		{
			m_nPos++;
			Func f1 = addExpr();
			if (m_nPos < m_tokenArray.getSize() && getToken(m_nPos).getString().equals(")"))
			{
				m_nPos++;
				return f1;
			}
			throw new IncorrectException();
		}
		if (getToken(m_nPos).getString().equals("{"))
		{
			m_nPos++;
			Func f1 = addExpr();
			if (m_nPos < m_tokenArray.getSize() && getToken(m_nPos).getString().equals("}"))
			{
				m_nPos++;
				return new ComposedFunc(new FractFunc(), f1);
			}
			throw new IncorrectException();
		}
		if (getToken(m_nPos).getString().equals("["))
		{
			m_nPos++;
			Func f1 = addExpr();
			if (m_nPos < m_tokenArray.getSize() && getToken(m_nPos).getString().equals("]"))
			{
				m_nPos++;
				return new ComposedFunc(new IntFunc(), f1);
			}
			throw new IncorrectException();
		}
		
		
		int type = getToken(m_nPos).getType();
		// Type 18, the default of an empty Token, is never valid here.
		if (type == 18)
		{
			throw new IncorrectException();
		}
		else if (type == 8 || type == 9)
		{
			Func f1 = getToken(m_nPos).getFunc();
			// Log tokens take one of two forms. "lg(a)" gives LogFunc(a, ConstFunc(10)); any other
			// log token needs "(a, b)", with both parts parsed by addExpr.
			if (f1 instanceof LogFunc)
			{
				m_nPos++;
				if (getToken(m_nPos - 1).getString().equals("lg"))
				{
					if (m_nPos < m_tokenArray.getSize() && getToken(m_nPos).getString().equals("("))
					{
						m_nPos++;
						Func fL1 = addExpr();
						if (m_nPos < m_tokenArray.getSize() && getToken(m_nPos).getString().equals(")"))
						{
							m_nPos++;
							return new LogFunc(fL1, new ConstFunc(10.0));
						}
						throw new IncorrectException();
					}
					throw new IncorrectException();
				}
				else if (m_nPos < m_tokenArray.getSize() && getToken(m_nPos).getString().equals("("))
				{
					m_nPos++;
					Func fL1 = addExpr();
					if (m_nPos < m_tokenArray.getSize() && getToken(m_nPos).getString().equals(","))
					{
						m_nPos++;
						Func fL2 = addExpr();
						if (m_nPos < m_tokenArray.getSize() && getToken(m_nPos).getString().equals(")"))
						{
							m_nPos++;
							return new LogFunc(fL1, fL2);
						}
						throw new IncorrectException();
					}
					throw new IncorrectException();
				}
				else
					throw new IncorrectException();
			}
			else
			{
				// Other function tokens need a parenthesised argument and become a ComposedFunc
				// with the token's Func on the outside.
				m_nPos++;
				if (m_nPos < m_tokenArray.getSize() && getToken(m_nPos).getString().equals("("))
				{
					m_nPos++;
					Func f2 = addExpr();
					if (m_nPos < m_tokenArray.getSize() && getToken(m_nPos).getString().equals(")"))
					{
						m_nPos++;
						return new ComposedFunc(f1, f2);
					}
					throw new IncorrectException();	
				}
				throw new IncorrectException();
			}
		}
		else if (getToken(m_nPos).getType() == 17)
		{
			Func f = getToken(m_nPos).getFunc();
			m_nPos++;
			return f;
		}
		else if (getToken(m_nPos).getType() == 14)
		{
			Func f = getToken(m_nPos).getFunc();
			m_nPos++;
			return f;
		}
		else if (getToken(m_nPos).getType() == 16)
		{
			Func f = getToken(m_nPos).getFunc();
			m_nPos++;
			return f;
		}
		throw new IncorrectException();
	}	
}

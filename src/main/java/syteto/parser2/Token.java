/*
 * One lexical unit for Parser, holding its text, an integer type that primeExpr dispatches on, and
 * a Func that primeExpr returns or composes.
 */
package syteto.parser2;

import syteto.funcs2.Func;
import syteto.funcs2.UndefinedFunc;

public class Token
{
	private String m_strToken;
	private int    m_type;
	private Func   m_func;
	////////////////////////////////////////////////////////////////////////////
	public Token()
	{
		// The default token has type 18 and an UndefinedFunc, which primeExpr always rejects with
		// IncorrectException.
		m_strToken = new String("");
		m_type = 18;
		m_func = new UndefinedFunc(); 
	}
	////////////////////////////////////////////////////////////////////////////
	public Token(String str, int type, Func func)
	{
		m_strToken = str;
		m_type = type;
		m_func = func;
	} 
	////////////////////////////////////////////////////////////////////////////
	public String getString()
	{
		return m_strToken;
	}
	////////////////////////////////////////////////////////////////////////////
	public int getType()
	{
		return m_type;
	}
	////////////////////////////////////////////////////////////////////////////
	public double getValue()
	{
		// Evaluates the held Func at 0.
		return m_func.getValue(0D);
	}
	////////////////////////////////////////////////////////////////////////////
	public Func getFunc()
	{
		return m_func;
	}
} // Token.java

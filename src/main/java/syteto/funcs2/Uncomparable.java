/*
 * Exception that Utils.Compare throws when two functions cannot be compared. getInfo always
 * returns text, but the no-argument constructor leaves the inherited exception message unset.
 */
package syteto.funcs2;

/**
 * to catch functions which do not keep the exactness
 * e.g. log( x ) and -[log(-x)]
 *
 */
public class Uncomparable extends Exception 
{
	private String m_strInfo;
	////////////////////////////////////////////////////////////////////////////
	public Uncomparable()
	{
		m_strInfo = "Functions couldn\'t be compared!";
	}
	////////////////////////////////////////////////////////////////////////////
	public Uncomparable(String info)
	{
		super( info );
		m_strInfo = info;
	}
	////////////////////////////////////////////////////////////////////////////
	public String getInfo()
	{
		return m_strInfo;
	}
} // class Uncomparable

/*
 * Acts as a function that ignores its argument: getValue and getValueEx return the stored number
 * whatever x is. isDefinedAt reports whether a value has ever been given. Utils.setRandomVector
 * assigns such values in bulk.
 */
package syteto.funcs2;

/**
 * after constructing a variable, one have to set its value
 * until that type of call returns back undefined value
 * and so isDefinedAt() also returns FALSE
 */
public class Variable extends Func
{
	private boolean isDefined;
	/**
	 * Holds Java's default 0.0 until a value is set.
	 */
	private double m_dValue;
	////////////////////////////////////////////////////////////////////////////
	public Variable()
	{
		isDefined = false;
	}
	////////////////////////////////////////////////////////////////////////////
	public Variable(double x)
	{
		isDefined = true;	
		m_dValue = x;
	}
	////////////////////////////////////////////////////////////////////////////
	public final void setValue(double x)
	{
		isDefined = true;	
		m_dValue = x;
	}
	////////////////////////////////////////////////////////////////////////////
	/**
	 * returns double value for any x
	 */
	public final double getValue(double x)
	{
		return m_dValue;
	}
	////////////////////////////////////////////////////////////////////////////
	/**
	 * returns double value for any x or throws Exception
	 */
	protected final double getValueEx(double x)
	{
		return m_dValue;
	}
	////////////////////////////////////////////////////////////////////////////
	public final boolean isDefinedAt(double x)
	{
		return isDefined;
	}
	////////////////////////////////////////////////////////////////////////////
	public boolean isEquals(Func f)
	{
		// Any two Variable objects count as equal, whatever their values or whether they are
		// defined.
		return f instanceof Variable;
	}
} // Variable.java

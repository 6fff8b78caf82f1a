/*
 * Negates the one function held in m_func, inherited from Func1. Both evaluation paths multiply
 * the inner result by -1. The domain is exactly the inner function's, and a DivisionException from
 * the checked path passes through unchanged.
 */
package syteto.funcs2;

public class UnaryMinusFunc extends Func1
{
	public UnaryMinusFunc()
	{
	}
	////////////////////////////////////////////////////////////////////////////
	public UnaryMinusFunc(double x)
	{
		super(x);
	}
	////////////////////////////////////////////////////////////////////////////
	public UnaryMinusFunc(Func func)
	{
		super(func);
	}
	////////////////////////////////////////////////////////////////////////////
	/**
	 * returns double value for any x
	 */
	public double getValue(double x)
	{
		return -1D*m_func.getValue(x);
	}
	////////////////////////////////////////////////////////////////////////////
	/**
	 * returns double value for any x or throws Exception
	 */
	protected double getValueEx(double x) throws DivisionException
	{
		return -1D*m_func.getValueEx(x);
	}
	////////////////////////////////////////////////////////////////////////////
	/**
	 * returns <TRUE> iff function is defined at the point x
	 */
	public boolean isDefinedAt( double x )
	{
		return  m_func.isDefinedAt(x);
	}
	////////////////////////////////////////////////////////////////////////////
	public boolean isEquals(Func f)
	{
		// Only another negation can be equal, and only when the inner functions are equal; for
		// example, -1*x built as a product never matches -x here.
		if (!(f instanceof UnaryMinusFunc)) return false;
		UnaryMinusFunc tmp = (UnaryMinusFunc) f;
		return m_func.isEquals(tmp.m_func);
	}
} // UnaryMinusFunc.java

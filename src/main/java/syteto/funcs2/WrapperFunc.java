/*
 * Wraps a Func and turns DivisionException from its checked evaluation into a plain value.
 * getValue retries at slightly shifted arguments and then falls back to the wrapped getValue,
 * while getValueEx returns 0.0. Parser.parse hands back its trees in this wrapper.
 */
package syteto.funcs2;

public class WrapperFunc extends Func
{
	private Func m_func;
	/////////////////////////////////////////////////////////////////////////
	public WrapperFunc(Func f)
	{
		m_func = f;
	}
	/////////////////////////////////////////////////////////////////////////
	public Func getWrappedFunc()
	{
		return m_func;
	}
	/////////////////////////////////////////////////////////////////////////
	public double getValue(double x)
	{
		double res = 0.0;
		try
		{
			res = m_func.getValueEx(x);
			return res;
		}
		catch (DivisionException e)
		{
			// retry with a tiny, shrinking shift of the argument
			double shift = 1.0E-16;
			// Ten shifts, from 1e-16 down to 1e-25, each a tenth of the last; the first one that
			// succeeds is rounded and returned.
			for (int i = 0; i < 10; i++)
			{
				try
				{
					res = m_func.getValueEx(x + shift);
					return roundRes(res);
				}
				catch (DivisionException e2)
				{
				}
				shift /= 10.0;
			}
			return m_func.getValue(x);
		}
	}
	/////////////////////////////////////////////////////////////////////////
	private static double roundRes(double res)
	{
		// Magnitudes above 1 are kept as they are. Others are rounded to a multiple of 1e-18, and
		// since |res*1e18| is at most 1e18 the long cannot overflow; 3e-19 becomes 0.
		if (Math.abs(res) > 1.0) return res;
		double f = res * 1.0 / 1.0E-16 * 100.0;
		long l = Math.round(f);
		return l * 1.0E-16 / 100.0;
	}
	/////////////////////////////////////////////////////////////////////////
	public double getValueEx(double x)
	{
		double res = 0.0;
		try
		{
			res = m_func.getValueEx(x);
		}
		catch (DivisionException e)
		{
			System.out.println("Dev ex");
		}
		return res;
		
	}
	/////////////////////////////////////////////////////////////////////////
	public boolean isDefinedAt(double x)
	{
		return m_func.isDefinedAt(x);
	}
	/////////////////////////////////////////////////////////////////////////
	public boolean isEquals(Func f)
	{
		if (!(f instanceof WrapperFunc)) return false;
		return m_func.isEquals(((WrapperFunc)f).m_func);
	}
} // WrapperFunc.java

/*
 * A Func defined nowhere: it evaluates to 0 and equals no function, not even itself.
 */
package syteto.funcs2;

public class UndefinedFunc extends Func
{
	public double getValue(double x)
	{
		return 0D;
	}
	
	protected double getValueEx(double x)
	{
		return 0D;
	}
	
	public boolean isDefinedAt(double x)
	{
		return false;
	}
	
	public boolean isEquals(Func f)
	{
		return false;
	}
}

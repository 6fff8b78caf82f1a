/*
 * Applies m_func2 first and feeds its result into m_func1. For example, with m_func1 = sin and
 * m_func2 = x², the value at 2 is sin 4.
 */
package syteto.funcs2;

public class ComposedFunc extends Func2 {
	public ComposedFunc() {
	}

	public ComposedFunc(Func func1, Func func2) {
		super(func1, func2);
	}

	public double getValue(double x){
		return m_func1.getValue(m_func2.getValue(x));
	}

	protected double getValueEx(double x) throws DivisionException{
	    return m_func1.getValueEx(m_func2.getValueEx(x));
	}

	/**
	 * The inner check runs first, so the outer function is asked only about an inner value that
	 * exists.
	 */
	public boolean isDefinedAt(double x){
		if (!m_func2.isDefinedAt(x))
			return false;
		return m_func1.isDefinedAt(m_func2.getValue(x));
    }

    public boolean isEquals(Func f){
            if (!(f instanceof ComposedFunc))
                return false;
            ComposedFunc tmp = (ComposedFunc) f;
            return m_func1.isEquals(tmp.m_func1) && m_func2.isEquals(tmp.m_func2);
    }
}

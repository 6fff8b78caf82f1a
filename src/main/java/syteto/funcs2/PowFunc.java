package syteto.funcs2;

/**
 * Raises m_func1 to the power m_func2 with Math.pow on both paths.
 */
public class PowFunc extends Func2 {
	public PowFunc() {
	}

	public PowFunc(Func f1, Func f2){
		super(f1, f2);
	}

	public double getValue(double x){
		return Math.pow(m_func1.getValue(x),m_func2.getValue(x));
	}

	protected double getValueEx(double x) throws DivisionException{
		return Math.pow(m_func1.getValueEx(x),m_func2.getValueEx(x));
	}

	/**
	 * A NaN power is rejected first. A non-negative exponent passes, and so does a negative
	 * exponent whose value is unchanged at x + 0.1, as with base −8 and exponent −1. Any other
	 * negative exponent needs a non-negative base.
	 */
	public boolean isDefinedAt(double x){
		double f1 = m_func1.getValue(x);
		double f2 = m_func2.getValue(x);
		if (Double.isNaN(Math.pow(f1,f2)))
			return false;

	    if (f2 >= 0)
			return true;

		// a constant negative exponent is allowed for any base
		if (f2 == m_func2.getValue(x+0.1))
			return true;

		return f1 >= 0;
	}

        public boolean isEquals(Func f){
            if (!(f instanceof PowFunc))
                return false;
            PowFunc tmp = (PowFunc) f;
            return m_func1.isEquals(tmp.m_func1) && m_func2.isEquals(tmp.m_func2);
        }
}

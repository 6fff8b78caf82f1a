package syteto.funcs2;

/**
 * Computes the logarithm of m_func1 to base m_func2 as a ratio of natural logs, so 8 and 2 give ln
 * 8 / ln 2 = 3.
 */
public class LogFunc extends Func2 {
	public LogFunc() {
	}

	public LogFunc(Func f1, Func f2){
		super(f1, f2);
	}

	public double getValue(double x){
		return Math.log(m_func1.getValue(x))/Math.log(m_func2.getValue(x));
	}

	protected double getValueEx(double x) throws DivisionException{
		return Math.log(m_func1.getValueEx(x))/Math.log(m_func2.getValueEx(x));
	}

	/**
	 * Both operands must be defined and have positive values, the base other than 1; any exception
	 * thrown while evaluating them makes the result false.
	 */
	public boolean isDefinedAt(double x){
		try{
		return super.isDefinedAt(x) && m_func1.getValue(x) > 0 && m_func2.getValue(x) > 0 && m_func2.getValue(x) != 1;
		}
		catch (Exception e){
			return false;
		}
	}


    public boolean isEquals(Func f){
            if (!(f instanceof LogFunc))
                return false;
            LogFunc tmp = (LogFunc) f;
            return m_func1.isEquals(tmp.m_func1) && m_func2.isEquals(tmp.m_func2);
    }
}

package syteto.funcs2;

/**
 * Returns the same stored number for every x and is defined everywhere.
 */
public class ConstFunc extends Func{
	private double m_dValue;

	public ConstFunc(double value){
		m_dValue=value;
	}

	public double getValue(double x){
		return m_dValue;
	}

	protected double getValueEx(double x){
		return m_dValue;
	}

	public boolean isDefinedAt(double x){
		return true;
	}

        /**
         * Reads both values at 0, since neither depends on x, and compares them with ==; a NaN
         * constant therefore equals nothing.
         */
        public boolean isEquals(Func f){
            if (!(f instanceof ConstFunc))
                return false;
            return getValue(0) == f.getValue(0);
        }
}

/*
 * Wraps Math.asin, defined only for |x| ≤ 1, with the exception-aware path reusing getValue and
 * equality decided by type.
 */
package syteto.funcs2;

public class AsinFunc extends Func {
	public double getValue(double x){
		return Math.asin(x);
	}

        protected double getValueEx(double x){
		return getValue(x);
	}

	public boolean isDefinedAt(double x){
		return (Math.abs(x) <= 1);
	}

        public boolean isEquals(Func f){
            return (f instanceof AsinFunc);
        }
}

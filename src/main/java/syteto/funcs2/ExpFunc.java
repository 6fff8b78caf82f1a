/*
 * Wraps Math.exp, defined for every x, with the exception-aware path reusing getValue and equality
 * decided by type.
 */
package syteto.funcs2;

public class ExpFunc  extends Func {
    public double getValue(double x){
		return Math.exp(x);
	}

        protected double getValueEx(double x){
		return getValue(x);
	}

	public boolean isDefinedAt(double x){
		return true;
	}

        public boolean isEquals(Func f){
            return (f instanceof ExpFunc);
        }
}

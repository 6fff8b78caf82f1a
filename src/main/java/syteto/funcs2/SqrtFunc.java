/*
 * Wraps Math.sqrt, defined only for x ≥ 0; the exception-aware path reuses getValue, and equality
 * is by type.
 */
package syteto.funcs2;

public class SqrtFunc extends Func {
	public double getValue(double x){
		return Math.sqrt(x);
	}

        protected double getValueEx(double x){
		return getValue(x);
	}

	public boolean isDefinedAt(double x){
		return (x >= 0);
	}

        public boolean isEquals(Func f){
            return (f instanceof SqrtFunc);
        }
}

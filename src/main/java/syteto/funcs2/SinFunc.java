/*
 * Wraps Math.sin, defined for every x, with the exception-aware path reusing getValue and equality
 * by type.
 */
package syteto.funcs2;

public class SinFunc extends Func {
	public double getValue(double x){
		return Math.sin(x);
	}

        protected double getValueEx(double x){
		return getValue(x);
	}

	public boolean isDefinedAt(double x){
		return true;
	}

        public boolean isEquals(Func f){
            return (f instanceof SinFunc);
        }
}

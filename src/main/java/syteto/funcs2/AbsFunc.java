/*
 * Computes the absolute value of x on both evaluation paths. It is defined for every x, and any
 * other AbsFunc counts as equal.
 */
package syteto.funcs2;

public class AbsFunc extends Func {
	public double getValue(double x){
		return Math.abs(x);
	}

        protected double getValueEx(double x){
	    return Math.abs(x);
	}

	public boolean isDefinedAt(double x){
		return true;
	}

        public boolean isEquals(Func f){
            return (f instanceof AbsFunc);
        }
}

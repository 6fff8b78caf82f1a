/*
 * Computes cotangent as cos(x)/sin(x).
 */
package syteto.funcs2;

public class CotanFunc extends Func {
	public double getValue(double x){
		return Math.cos(x)/Math.sin(x);
	}

        protected double getValueEx(double x){
		return getValue(x);
	}

	/**
	 * Rejects x whenever |x|/π lies within 1e-10 of a whole number, where sine is zero; for x = π,
	 * n = 1 rounds to 1, so the result is false.
	 */
	public boolean isDefinedAt(double x){
		if (x == 0)
			return false;
		x = Math.abs(x);
		double n = x / Math.PI;
		if (Math.abs(Math.round(x / Math.PI) - n) < 1e-10)
			return false;
		return true;
	}

        public boolean isEquals(Func f){
            return (f instanceof CotanFunc);
        }

}

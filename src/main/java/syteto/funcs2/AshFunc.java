/*
 * Computes inverse hyperbolic sine as ln(x + √(1 + x²)), defined for every x; at x = 0 it gives ln
 * 1 = 0.
 */
package syteto.funcs2;

public class AshFunc extends Func {
	public double getValue(double x){
		return Math.log(x + Math.sqrt(1 + x*x));
	}

        protected double getValueEx(double x){
		return getValue(x);
	}

	public boolean isDefinedAt(double x){
		return true;
	}

        public boolean isEquals(Func f){
            return (f instanceof AshFunc);
        }
}

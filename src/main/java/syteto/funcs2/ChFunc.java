/*
 * Computes hyperbolic cosine as (eˣ + e⁻ˣ)/2, defined for every x; at x = 0 it gives 1.
 */
package syteto.funcs2;

public class ChFunc extends Func {
	public double getValue(double x){
		return (Math.exp(x) + Math.exp(-x)) / 2;
	}

        protected double getValueEx(double x){
		return getValue(x);
	}

	public boolean isDefinedAt(double x){
		return true;
	}

        public boolean isEquals(Func f){
            return (f instanceof ChFunc);
        }
}

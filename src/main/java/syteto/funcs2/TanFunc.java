/*
 * Wraps Math.tan; the domain check reuses CotanFunc with x shifted by π/2, so x = π/2 maps to π
 * and is rejected.
 */
package syteto.funcs2;

public class TanFunc extends Func {
	public double getValue(double x){
		return Math.tan(x);
	}

        protected double getValueEx(double x){
		return Math.tan(x);
	}

	public boolean isDefinedAt(double x){
		return new CotanFunc().isDefinedAt(x + Math.PI/2);
	}

        public boolean isEquals(Func f){
            return (f instanceof TanFunc);
        }
}

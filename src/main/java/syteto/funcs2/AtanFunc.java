/*
 * Wraps Math.atan, defined everywhere with results in (−π/2, π/2); equality holds for any other
 * AtanFunc.
 */
package syteto.funcs2;

public class AtanFunc extends Func {
	public double getValue(double x){
		return Math.atan(x);
	}

        protected double getValueEx(double x){
		return getValue(x);
	}

	public boolean isDefinedAt(double x){
		return  true;
	}

        public boolean isEquals(Func      f){
            return (f instanceof AtanFunc);
        }
}

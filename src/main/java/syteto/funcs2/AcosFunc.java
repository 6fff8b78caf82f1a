/*
 * Wraps Math.acos, defined only for |x| ≤ 1; the exception-aware path reuses getValue, and
 * equality is by type.
 */
package syteto.funcs2;

public class AcosFunc  extends Func {
	public double getValue(double x){
		return Math.acos(x);
	}

protected double getValueEx(double x){
		return getValue(x);
	}

	public boolean isDefinedAt(double x){
		return (Math.abs(x) <= 1);
	}

        public boolean isEquals(Func f){
            return (f instanceof AcosFunc);
        }
}

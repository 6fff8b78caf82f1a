/*
 * Wraps the natural logarithm Math.log, defined only for x > 0; equality is by type alone.
 */
package syteto.funcs2;

public class LnFunc  extends Func {
	public double getValue(double x){
		return Math.log(x);
	}

        protected double getValueEx(double x){
		return getValue(x);
	}

	public boolean isDefinedAt(double x){
		return (x > 0);
	}

        public boolean isEquals(Func f){
            return (f instanceof LnFunc);
        }
}

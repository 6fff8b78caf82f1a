/*
 * Computes inverse hyperbolic tangent as ln((1+x)/(1−x))/2, defined only for |x| < 1, where the
 * ratio stays positive and finite.
 */
package syteto.funcs2;

public class AthFunc extends Func {
	public double getValue(double x){
		return Math.log((1+x)/(1-x)) / 2;
	}

        protected double getValueEx(double x){
		return getValue(x);
	}

	public boolean isDefinedAt(double x){
		return ( Math.abs(x) < 1);
	}

        public boolean isEquals(Func f){
            return (f instanceof AthFunc);
        }
}

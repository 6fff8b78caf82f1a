/*
 * Evaluates ln(x + √(x²−1)), the non-negative branch of inverse hyperbolic cosine, defined for x ≥
 * 1; at x = 2 it gives about 1.317.
 */
package syteto.funcs2;

public class Ach2Func extends Func {
	public double getValue(double x){
		return Math.log(x + Math.sqrt(x*x - 1));
	}

        protected double getValueEx(double x){
		  return Math.log(x + Math.sqrt(x*x - 1));
	}

	public boolean isDefinedAt(double x){
		return ( x >= 1);
	}

        public boolean isEquals(Func f){
            return (f instanceof Ach2Func);
        }
}

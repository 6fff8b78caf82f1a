/*
 * Evaluates ln(x − √(x²−1)), the non-positive branch of inverse hyperbolic cosine, defined for x ≥
 * 1; at x = 1 it gives 0.
 */
package syteto.funcs2;

public class Ach1Func extends Func {
	public double getValue(double x){
		return Math.log(x - Math.sqrt(x*x - 1));
	}

        protected double getValueEx(double x){
		    return Math.log(x - Math.sqrt(x*x - 1));
	}

	public boolean isDefinedAt(double x){
		return ( x >= 1);
	}

        public boolean isEquals(Func f){
            return (f instanceof Ach1Func);
        }
}

/*
 * Returns the fractional part and keeps the sign of x, so 2.7 gives 0.7 and −2.7 gives −2.7 − (−2)
 * = −0.7.
 */
package syteto.funcs2;

public class FractFunc extends Func {
	public double getValue(double x){
		if (x < 0){
			return x - Math.ceil(x);
		}
		else return x - Math.floor(x);
	}
        
        protected double getValueEx(double x){
		return getValue(x);
	}

	public boolean isDefinedAt(double x){
		return true;
	}
        
        public boolean isEquals(Func f){
            return (f instanceof FractFunc);
        }
}

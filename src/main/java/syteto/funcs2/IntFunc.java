/*
 * Returns the integer part by rounding toward zero, using ceil for negatives and floor otherwise,
 * so −2.7 gives −2 and 2.7 gives 2.
 */
package syteto.funcs2;

public class IntFunc extends Func {
	public double getValue(double x){
		if (x < 0){
			return Math.ceil(x);
		}
		else return Math.floor(x);
	}
        
        protected double getValueEx(double x){
		return getValue(x);
	}

	public boolean isDefinedAt(double x){
		return true;
	}
        
        public boolean isEquals(Func f){
            return (f instanceof IntFunc);
        }
}

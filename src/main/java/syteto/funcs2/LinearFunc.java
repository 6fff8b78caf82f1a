/*
 * Identity function: returns x unchanged on both paths, is defined everywhere and equals any
 * LinearFunc.
 */
package syteto.funcs2;

public class LinearFunc extends Func {
    public double getValue(double x){
		return x;
	}

	public boolean isDefinedAt(double x){
		return true;
	}

        protected double getValueEx(double x){
		return x;
	}

        public boolean isEquals(Func f){
            return (f instanceof LinearFunc);
        }
}

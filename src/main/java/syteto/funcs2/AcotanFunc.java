/*
 * Computes arc cotangent as π/2 − atan(x), giving values in (0, π) for every x; at x = 0 it
 * returns π/2.
 */
package syteto.funcs2;

public class AcotanFunc extends Func {
	public double getValue(double x){
		return Math.PI/2 - Math.atan(x);
	}

    protected double getValueEx(double x){
		return getValue(x);
	}

	public boolean isDefinedAt(double x){
		return true;
	}

    public boolean isEquals(Func f){
            return (f instanceof AcotanFunc);
    }
}

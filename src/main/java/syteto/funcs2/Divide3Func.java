/*
 * Builds the single fraction (a·c + b)/c from a and b/c, so 2 and 1/3 give 7/3; b is negated when
 * a is a UnaryMinusFunc.
 */
package syteto.funcs2;

public final class Divide3Func extends DivideFunc {
	public Divide3Func(Func a, DivideFunc d) {
	    Func b = d.m_func1;
	    Func c = d.m_func2;
	    if (a instanceof UnaryMinusFunc){
	        b = new UnaryMinusFunc(b);
	    }
	    m_func1 = new AddFunc(new MultFunc(a, c), b);
	    m_func2 = c;
	}
}

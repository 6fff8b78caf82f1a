/*
 * Holds one wrapped function and forwards evaluation and domain checks to it; subclasses must
 * still supply isEquals.
 */
package syteto.funcs2;

public abstract class Func1 extends Func{
	protected Func m_func;
	
	/**
	 * An UndefinedFunc fills the slot until setFunc replaces it.
	 */
	public Func1() {
		m_func = new UndefinedFunc();	
	}

	public Func1(double x){
		m_func = new ConstFunc(x);
	}
	
	public Func1(Func func){
		m_func=func;
	}
	
	public void setFunc(Func func){
		m_func=func;		
	}
	
	protected double getValueEx(double x) throws DivisionException{
	    return m_func.getValueEx(x);
	}

	public double getValue(double x){
		return m_func.getValue(x);
	}

	public boolean isDefinedAt(double x){ 
		return m_func.isDefinedAt(x);
	}
}

/*
 * Divides m_func1 by m_func2. The exception-aware path keeps per-instance state across calls, so
 * it can first report a zero denominator and then tolerate it.
 */
package syteto.funcs2;

public class DivideFunc extends Func2{
    public static final double DIVEXP = 1e-16;
    double limit;

    boolean wasExcepted = false;
    int tries = 0;

    public DivideFunc() {
    }

    public DivideFunc(Func f1, Func f2){
	super(f1, f2);
    }

    public double getValue(double x){
	return m_func1.getValue(x)/m_func2.getValue(x);
    }

    /**
     * After a zero has been seen, calls with tries 0 to 9 return the quotient only when
     * |denominator| < DIVEXP, which ends the sequence, and otherwise throw a non-final exception.
     * The next call throws an exception whose isEnd is true, and every later call returns the plain
     * quotient.
     */
    protected double getValueEx(double x) throws DivisionException{
      if (wasExcepted){

          if (tries == 11)
              return m_func1.getValue(x) / m_func2.getValue(x);
          if (tries > 9){
              tries++;
              throw new DivisionException(true);
          }
          tries++;
          if (Math.abs(m_func2.getValue(x)) < DIVEXP){
              wasExcepted = false;
              return m_func1.getValue(x) / m_func2.getValue(x);
          }
          else
              throw new DivisionException(false);
      }

      // An exact zero starts that sequence.
      if (m_func2.getValue(x) == 0){
          wasExcepted = true;
          tries = 0;
          throw new DivisionException();
      }
      return m_func1.getValue(x) / m_func2.getValue(x);
    }

    /**
     * The denominator must exceed 3·DIVEXP in magnitude, so values very near zero count as
     * undefined.
     */
    public boolean isDefinedAt(double x){
        return ( m_func1.isDefinedAt(x) &&
            m_func2.isDefinedAt(x) && Math.abs(m_func2.getValue(x)) > 3 * DIVEXP);
    }

    public boolean isEquals(Func f){
        if (!(f instanceof DivideFunc))
            return false;
        DivideFunc tmp = (DivideFunc) f;
        return m_func1.isEquals(tmp.m_func1) && m_func2.isEquals(tmp.m_func2);
    }
}

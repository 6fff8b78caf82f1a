package syteto.funcs2;

/**
 * Approximates the derivative of m_func by the central difference (f(x+δ) − f(x−δ))/(2δ); for f =
 * x² at 3 with δ = 1e-5 this gives (4·3·1e-5)/(2e-5) = 6.
 */
public class DifferFunc extends Func {
    public double delta = 1e-5;

    /**
     * Non-positive values are ignored, which keeps the divisor 2·delta above zero.
     */
    public final void setDelta(double newDelta){
        if (newDelta > 0)
            delta = newDelta;
    }

    protected Func m_func;

    public DifferFunc(Func func){
        m_func = func;
    }

    public double getValue(double x){
        return (m_func.getValue(x + delta) - m_func.getValue(x - delta)) / (2 * delta);
    }

    protected double getValueEx(double x) throws DivisionException{
        return (m_func.getValueEx(x + delta) - m_func.getValueEx(x - delta)) / (2 * delta);
    }

    /**
     * All three sample points must be defined, because the value reads both neighbours of x.
     */
    public boolean isDefinedAt(double x){
        return (m_func.isDefinedAt(x - delta) && m_func.isDefinedAt(x) && m_func.isDefinedAt(x + delta));
    }

    public boolean isEquals(Func f){
        if (!(f instanceof DifferFunc))
            return false;
        return m_func.isEquals(((DifferFunc) f).m_func);
    }
}

package syteto.funcs2;

/**
 *Базовый класс для математической функции
 */
public abstract class Func{
    /**
     * Returns double-precision value of the function at x.
     * @return Returns single double precision value of the function at x.
     * @param x Value to calculate function at.
     */
    public abstract double getValue(double x);

    /**
     * Returns double-precision value of the function at x.
     * Throws DivisionException if division by zero would occur during
     * calculation of function getValue at x.
     * @param x Value to calculate function at.
     * @return Returns single double precision value of the function
     * @throws DivisionException
     */
    protected abstract double getValueEx(double x) throws DivisionException;

    /**
     * Checks whether function is defined at x.
     *
     */
    public abstract boolean isDefinedAt(double x);


    /**
     * Checks whether f describes the same function.
     */
    public abstract boolean isEquals(Func f);


}

/*
 * Represents m_func1 − m_func2 on both evaluation paths. Equality flattens a chain (a − b) − c
 * into one list and compares the two lists in order.
 */
package syteto.funcs2;

import java.util.Vector;

public class MinusFunc extends Func2{
	public MinusFunc() {
	}

	public MinusFunc(Func f1, Func f2){
		super(f1, f2);
	}

	protected double getValueEx(double x) throws DivisionException{
		return m_func1.getValueEx(x)-m_func2.getValueEx(x);
	}

	public double getValue(double x){
		return m_func1.getValue(x)-m_func2.getValue(x);
	}

    public boolean isEquals(Func f){
            if (!(f instanceof MinusFunc))
                return false;
            return compare(this, (MinusFunc) f);
    }

    /**
     * The lists must have equal length, and each operand of the first must be isEquals to the
     * operand at the same place in the second.
     */
    private boolean compare(MinusFunc f1, MinusFunc f2){
        Vector set1 = splitOperands(f1);
        Vector set2 = splitOperands(f2);
        if (set1.size() != set2.size())
            return false;
        for (int i=0; i < set1.size(); i++){
            Func op1 = (Func) set1.elementAt(i);
            Func op2 = (Func) set2.elementAt(i);
            if (!op1.isEquals(op2))
                return false;
        }
        return true;
    }

    /**
     * Recursion descends into a MinusFunc left operand only, so (a − b) − c yields [a, b, c] and
     * a − (b − c) yields [a, b − c].
     */
    private Vector splitOperands(MinusFunc f){
        Vector set = new Vector();
        if (f.m_func1 instanceof MinusFunc){
            Vector v = splitOperands((MinusFunc) f.m_func1);
            for (int i=0; i < v.size(); i++)
                set.addElement(v.elementAt(i));
        }
        else set.addElement(f.m_func1);
        set.addElement(f.m_func2);
        return set;
    }
}

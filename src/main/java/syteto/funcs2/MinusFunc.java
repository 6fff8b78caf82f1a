/*
 * Represents m_func1 − m_func2 on both evaluation paths. Equality flattens nested MinusFunc
 * operands into one list and compares the two lists without regard to order.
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
     * The lists must have equal length, and each operand of the first must have some isEquals
     * match anywhere in the second.
     */
    private boolean compare(MinusFunc f1, MinusFunc f2){
        Vector set1 = splitOperands(f1);
        Vector set2 = splitOperands(f2);
        if (set1.size() != set2.size())
            return false;
        for (int i=0; i < set1.size(); i++){
            Func op1 = (Func) set1.elementAt(i);
            boolean flag = false;
            for (int j=0; j < set2.size(); j++){
                Func op2 = (Func) set2.elementAt(j);
                if (op1.isEquals(op2)){
                    flag = true;
                    break;
                }
            }
            if (!flag)
                return false;
        }
        return true;
    }

    /**
     * Recursion descends into a MinusFunc operand on either side and appends all other operands
     * left to right, so a − (b − c) yields [a, b, c].
     */
    private Vector splitOperands(MinusFunc f){
        Vector set = new Vector();
        if (f.m_func1 instanceof MinusFunc){
            Vector v = splitOperands((MinusFunc) f.m_func1);
            for (int i=0; i < v.size(); i++)
                set.addElement(v.elementAt(i));
        }
        else set.addElement(f.m_func1);
        if (f.m_func2 instanceof MinusFunc){
            Vector v = splitOperands((MinusFunc) f.m_func2);
            for (int i=0; i < v.size(); i++)
                set.addElement(v.elementAt(i));
        }
        else set.addElement(f.m_func2);
        return set;
    }
}

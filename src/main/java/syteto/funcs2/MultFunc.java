package syteto.funcs2;

import java.util.Vector;

/**
 * Represents the product of two Func2 operands on both paths. Equality flattens nested products
 * into one unordered list of factors, so (a·b)·c equals c·(b·a).
 */
public class MultFunc extends Func2{
	public MultFunc() {
	}

	public MultFunc(Func f1, Func f2){
		super(f1, f2);
	}

	public double getValue(double x){
		return m_func1.getValue(x)*m_func2.getValue(x);
	}

	protected double getValueEx(double x) throws DivisionException{
		return m_func1.getValueEx(x)*m_func2.getValueEx(x);
	}

    public boolean isEquals(Func f){
            if (!(f instanceof MultFunc))
                return false;
            return compare(this, (MultFunc) f);
    }

    /**
     * The lists must have equal length, and each factor of the first must find an isEquals match
     * anywhere in the second that no earlier factor has taken.
     */
    private boolean compare(MultFunc f1, MultFunc f2){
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
                    set2.removeElementAt(j);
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
     * Recursion descends into any MultFunc operand and collects the non-product factors, taking
     * the left operand first.
     */
    private Vector splitOperands(MultFunc f){
        Vector set = new Vector();
        if (f.m_func1 instanceof MultFunc){
            Vector v = splitOperands((MultFunc) f.m_func1);
            for (int i=0; i < v.size(); i++)
                set.addElement(v.elementAt(i));
        }
        else set.addElement(f.m_func1);
        if (f.m_func2 instanceof MultFunc){
            Vector v = splitOperands((MultFunc) f.m_func2);
            for (int i=0; i < v.size(); i++)
                set.addElement(v.elementAt(i));
        }
        else set.addElement(f.m_func2);
        return set;
    }

}

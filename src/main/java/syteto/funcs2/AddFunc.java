/*
 * Represents the sum of two Func2 operands. Both paths add the operands' values, and the
 * exception-aware path lets a DivisionException from either side pass up. Equality treats nested
 * sums as one flat, unordered list of terms, so (a+b)+c equals c+(b+a).
 */
package syteto.funcs2;

import java.util.Vector;

public class AddFunc extends Func2{
	public AddFunc() {
	}

	public AddFunc(Func f1, Func f2){
		super(f1, f2);
	}

	public double getValue(double x){
		return m_func1.getValue(x)+m_func2.getValue(x);
	}

	protected double getValueEx(double x) throws DivisionException{
		return m_func1.getValueEx(x)+m_func2.getValueEx(x);
	}
    public boolean isEquals(Func f){
            if (!(f instanceof AddFunc))
                return false;
            return compare(this, (AddFunc) f);
    }

    /**
     * The two flattened lists must have the same length, and every term of the first must find
     * an isEquals match anywhere in the second that no earlier term has taken.
     */
    private boolean compare(AddFunc f1, AddFunc f2){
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
     * Recursion descends into any AddFunc operand, so a chain of sums becomes a list of its
     * non-sum terms, taken left operand first.
     */
    private Vector splitOperands(AddFunc f){
        Vector set = new Vector();
        if (f.m_func1 instanceof AddFunc){
            Vector v = splitOperands((AddFunc) f.m_func1);
            for (int i=0; i < v.size(); i++)
                set.addElement(v.elementAt(i));
        }
        else set.addElement(f.m_func1);
        if (f.m_func2 instanceof AddFunc){
            Vector v = splitOperands((AddFunc) f.m_func2);
            for (int i=0; i < v.size(); i++)
                set.addElement(v.elementAt(i));
        }
        else set.addElement(f.m_func2);
        return set;
    }
}

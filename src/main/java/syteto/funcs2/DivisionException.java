/*
 * Signals a zero denominator during getValueEx; isEnd returns the flag, which DivideFunc sets true
 * only on its final retry.
 */
package syteto.funcs2;

public class DivisionException extends Exception {
    boolean f=false;
    public DivisionException() {
    }

    public DivisionException(boolean flag){
        f=flag;
    }

    public String toString(){
	return "Division Exception";
    }

    public boolean isEnd(){
        return f;
    }
}

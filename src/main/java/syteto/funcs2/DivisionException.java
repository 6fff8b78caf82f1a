/*
 * Signals a zero denominator during getValueEx; isEnd is true only on DivideFunc's final retry.
 */
package syteto.funcs2;

public class DivisionException extends Exception {
    boolean end=false;
    public DivisionException() {
    }

    public DivisionException(boolean end){
        this.end=end;
    }

    public String toString(){
	return "Division Exception";
    }

    public boolean isEnd(){
        return end;
    }
}

/*
 * Tests Func objects numerically at random sample points. setRandomVector gives Variable objects
 * random values. The Compare overloads, SimpleCompare and trueCompare decide whether two functions
 * agree; the three-argument Compare accepts a constant multiple and throws Uncomparable when zeros
 * or domains disagree. isConstant checks a function against its value at 0.
 */
package syteto.funcs2;

import java.util.Random;
import java.util.Vector;

public class Utils
{
	public static void setRandomVector( Vector vars, double max_abs )
	{
		// Values fall in [-max_abs, max_abs) because Math.random() is in [0,1); with max_abs 10, a
		// draw of 0.75 gives 2*10*0.25 = 5.
		for(int i = 0; i < vars.size(); i++)
			((Variable)vars.elementAt( i )).setValue( 2*max_abs*(Math.random()-0.5) );
	}
	
	public static boolean Compare( Func fnc1, Func fnc2, double accuracy, Vector vars ) throws Uncomparable
	{
		// Four rounds, each reassigning every variable within [-10,10) and stopping at the first
		// failed sample.
		for(int i = 0; i < 4; i++)
		{
			setRandomVector( vars, 10 );
			if (! SimpleCompare( fnc1, fnc2, accuracy )) return false;
		}
		return true;
	}
	
	public static boolean Compare( Func fnc1, Func fnc2 ) throws Uncomparable
	{
		return Compare( fnc1, fnc2, 0.00001 );
	}
	
	public static boolean SimpleCompare( Func f1, Func f2, double accuracy )
	{
		double x = Math.random();
		// Passes when the values are equal or the difference divided by the sum is under accuracy in
		// magnitude, and both functions are defined at x in [0,1); for example, 2 and 2.00001 give
		// about 2.5e-6.
		if((f1.getValue( x ) == f2.getValue( x ) || Math.abs( (f1.getValue( x ) - f2.getValue( x )) / (f1.getValue( x ) + f2.getValue( x )) ) < accuracy)
		&& f1.isDefinedAt( x ) && f2.isDefinedAt( x )) return true;
		else return false;
	}
	
	/**
	 * more carefull general function comparison function
	 * @param fnc1, fnc2 - functions to be compared
	 * @param EPS - the accuracy of comparison 
	 */
	public final static boolean Compare( Func fnc1, Func fnc2, double EPS ) throws Uncomparable
	{
		EPS = Math.abs(EPS);
		Random rnd = new Random();
		int k;
		int n = 20;
		int zeroCount = 0;
		boolean isZero = false;
		double factor = 0;
		double val1 = 100D*rnd.nextDouble();
		double sgn  = 1D; // sign of argument  
		

		// there is 1000 tries to get factor
		for ( k = 0; k < 1000; k++ )
		{
			if ( fnc1.isDefinedAt( val1 ) && fnc2.isDefinedAt( val1 ) )
			{
				double f1 = fnc1.getValue( val1 );
				double f2 = fnc2.getValue( val1 );
				if ( Math.abs( f1 ) > EPS  &&  Math.abs( f2 ) > EPS )
				{
					factor = fnc2.getValue( val1 ) / fnc1.getValue( val1 );
					isZero = false;
					break; // factor found
				}
				else if ( Math.abs( f1 ) <= EPS  &&  Math.abs( f2 ) <= EPS )
				{
					zeroCount++;
					isZero = true;
				}
				else 
					throw new Uncomparable("Lose of exactness!");
			}
			sgn  *= -1;
			val1  = sgn*100*rnd.nextDouble();
		}
		// and if all functions are zero
		if ( isZero )
		{
			return true;
		}
		
		// Twenty more points of alternating sign. Any |f1*factor - f2| above EPS means unequal,
		// points where both functions are undefined are skipped, and a point where exactly one is
		// defined throws.
		for ( int i = 0; i < n; i++ )
		{
			val1  = sgn*100*rnd.nextDouble();
			sgn  *= -1;
			if ( fnc1.isDefinedAt( val1 ) && fnc2.isDefinedAt( val1 ) )
			{
				double f1 = fnc1.getValue( val1 );
				double f2 = fnc2.getValue( val1 );
				if ( Math.abs( f1*factor - f2 ) > EPS )
					return false; // definitely not equals
			}
			if ( ( fnc1.isDefinedAt( val1 ) && ! fnc2.isDefinedAt( val1 ) ) ||
				 ( ! fnc1.isDefinedAt( val1 ) && fnc2.isDefinedAt( val1 ) ) )
			{
				throw new Uncomparable( "Areas of definition do not coinside!" );
			}
		}
		
		return true;
	}

	/**
	 * more careful function comparison at random points of both signs
	 * @param func1, func2 functions to be compared
	 * @param acc accuracy of comparison
	 * @return true if functions are really equal
	 */
	public static boolean trueCompare( Func func1, Func func2, double acc )
	{
		final int n = 20;
		double range = 100D;
		
		// Each round checks x in [0,100) and then -x. Points where both values are infinite are
		// skipped, points where only one is infinite fail, and opposite signs fail. The magnitudes'
		// ratio |f1-f2|/(f1+f2) must not exceed acc; for example, 2 and 2.02 give about 0.005.
		for ( int i = 0; i < n; i++ )
		{
			double x  = range * Math.random();
			double f1 = func1.getValue( x );
			double f2 = func2.getValue( x );
			boolean f1_inf = Double.isInfinite( f1 );
			boolean f2_inf = Double.isInfinite( f2 );
			if ( f1_inf != f2_inf ) return false;
			if ( ! f1_inf || ! f2_inf )
			{
				if ( f1 > 0 && f2 < 0 || f1 < 0 && f2 > 0 ) return false;
				f1 = Math.abs( f1 );
				f2 = Math.abs( f2 );
				double ratio = Math.abs( f1 - f2 ) / ( f1 + f2 );
				if ( ratio > acc )
				{
					return false;
				}
			}
			
			x  = -x;
			f1 = func1.getValue( x );
			f2 = func2.getValue( x );
			f1_inf = Double.isInfinite( f1 );
			f2_inf = Double.isInfinite( f2 );
			if ( f1_inf != f2_inf ) return false;
			if ( ! f1_inf || ! f2_inf )
			{
				if ( f1 > 0 && f2 < 0 || f1 < 0 && f2 > 0 ) return false;
				f1 = Math.abs( f1 );
				f2 = Math.abs( f2 );
				double ratio = Math.abs( f1 - f2 ) / ( f1 + f2 );
				if ( ratio > acc )
				{
					return false;
				}
			}
		}
		
		return true;
	}

	public final static boolean isConstant( Func func, double range, double accur )
	{
		final int  n = 20; // the number of tries
		
		// The value at 0 is the reference, so it must be defined, finite and not NaN.
		if ( ! func.isDefinedAt( 0 ) ) return false;
		double f = func.getValue( 0 );
		// f is infinite?
		boolean f_inf = Double.isInfinite( f );
		if ( f_inf ) return false;
		f_inf = Double.isNaN( f );
		if ( f_inf ) return false;
		
		// Every sample x and -x, with x in [0,range), must be defined and lie within accur of the
		// reference.
		for (int i = 0; i < n; i++)
		{
			double x = range * Math.random();
			if ( ! func.isDefinedAt( x ) )
				return false;
			if ( Math.abs( f - func.getValue( x ) ) >= accur )
				return false;
			x = -x;
			if ( ! func.isDefinedAt( x ) )
				return false;
			if ( Math.abs( f - func.getValue( x ) ) >= accur )
				return false;
		}
		
		return true;
	}

	public final static boolean isConstant( Func func )
	{
		return isConstant( func, 100D, 0.000000001 );
	}
} // Utils.java

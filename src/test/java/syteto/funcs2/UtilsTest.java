/*
 * Checks the syteto.funcs2 comparison helpers on functions parsed from text. Compare accepts a
 * constant multiple, throws Uncomparable for a zero function or differing domains, and with a
 * variables vector assigns those variables values. SimpleCompare needs close values, trueCompare
 * also rejects multiples and sign differences, and isEquals compares structure. The DivideFunc
 * test pins the sequence of DivisionExceptions that a zero denominator starts.
 */
package syteto.funcs2;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import org.junit.jupiter.api.Test;
import syteto.parser2.Parser;

// Every case is chosen so that the random points cannot change the outcome.
class UtilsTest
{
	/**
	 * A new parser for each call, so no variables are registered.
	 */
	static Func f(String text) throws Exception
	{
		return new Parser().parse(text);
	}

	@Test
	void compareAcceptsConstantMultipleAndThrowsOnZerosOrDomains() throws Exception
	{
		// x^2+1 and 3*x^2+3 pass because their ratio is the constant 3.
		assertTrue(Utils.Compare(f("sin(2*x)"), f("2sin x*cos x")));
		assertTrue(Utils.Compare(f("x^2+1"), f("3*x^2+3")));
		assertFalse(Utils.Compare(f("x^2+1"), f("x^2+2")));
		// x-x is zero everywhere, and ln(x^2) is defined for negative x where 2ln x is not, so
		// both pairs throw.
		assertThrows(Uncomparable.class, () -> Utils.Compare(f("x-x"), f("1")));
		assertThrows(Uncomparable.class, () -> Utils.Compare(f("ln(x^2)"), f("2ln x")));
	}

	@Test
	void compareWithVariablesSetsThemAtRandom() throws Exception
	{
		// The variable is registered with the parser by name and also passed in vars, which is how
		// Compare learns which values to set.
		Variable a = new Variable();
		Vector vars = new Vector();
		vars.addElement(a);
		Parser p = new Parser();
		p.addVariable("a", a);
		assertTrue(Utils.Compare(p.parse("a*x+a"), p.parse("a*(x+1)"), 1e-9, vars));
		assertFalse(Utils.Compare(p.parse("a*x"), p.parse("a*x+1"), 1e-9, vars));
	}

	@Test
	void simpleCompareNeedsCloseValuesAndDomain() throws Exception
	{
		assertTrue(Utils.SimpleCompare(f("2^(x+1)"), f("2*2^x"), 1e-9));
		assertFalse(Utils.SimpleCompare(f("x+1"), f("x+2"), 1e-9));
		assertTrue(Utils.SimpleCompare(f("x-x"), f("0"), 1e-9));
		Parser p = new Parser();
		p.addVariable("a", new Variable());
		// With a registered but not passed in, even identical texts compare unequal.
		assertFalse(Utils.SimpleCompare(p.parse("x+a"), p.parse("x+a"), 1e-9));
	}

	@Test
	void trueCompareChecksBothSignsAndNoMultiple() throws Exception
	{
		// sqrt(x^2) equals abs(x) at both signs, while x and abs(x) differ for negative x, and a
		// constant multiple no longer passes.
		assertTrue(Utils.trueCompare(f("sqrt(x^2)"), f("abs(x)"), 1e-9));
		assertFalse(Utils.trueCompare(f("x"), f("abs(x)"), 1e-9));
		assertFalse(Utils.trueCompare(f("x^2+1"), f("3*x^2+3"), 1e-9));
	}

	@Test
	void isEqualsTakesEachTermOnceAndADifferenceInOrder() throws Exception
	{
		// isEquals accepts regrouped sums, but a repeated term is not matched against a different
		// one, and subtraction keeps its order and grouping.
		assertTrue(f("x+1+x").isEquals(f("x+(x+1)")));
		assertFalse(f("x+x").isEquals(f("x+1")));
		assertFalse(f("x*x").isEquals(f("x*2")));
		assertTrue(f("x-1-2").isEquals(f("x-1-2")));
		assertFalse(f("x-1").isEquals(f("1-x")));
		assertFalse(f("x-1-2").isEquals(f("x-(1-2)")));
	}

	@Test
	void isConstant() throws Exception
	{
		// sin(x)^2+cos(x)^2 is 1 at every x.
		assertTrue(Utils.isConstant(f("sin(x)^2+cos(x)^2")));
		assertFalse(Utils.isConstant(f("x")));
	}

	@Test
	void divideReportsZeroThenTenRetriesThenGivesUp() throws Exception
	{
		// 1/x, so x = 0 gives a zero denominator.
		DivideFunc d = new DivideFunc(new ConstFunc(1), new LinearFunc());
		assertFalse(assertThrows(DivisionException.class, () -> d.getValueEx(0)).isEnd());
		// A tiny nonzero denominator divides normally: 1 / 1e-17 = 1e17.
		assertEquals(1e17, d.getValueEx(1e-17));
		assertEquals(0.5, d.getValueEx(2)); // the retry that worked ended the sequence
		// After a zero, the next ten calls throw with isEnd false even at x = 2, the eleventh
		// throws with isEnd true, and the call after that returns 0.5 again: 1 + 10 + 1 exceptions
		// in all.
		assertFalse(assertThrows(DivisionException.class, () -> d.getValueEx(0)).isEnd());
		for (int i = 0; i < 10; i++)
			assertFalse(assertThrows(DivisionException.class, () -> d.getValueEx(2)).isEnd());
		assertTrue(assertThrows(DivisionException.class, () -> d.getValueEx(2)).isEnd());
		assertEquals(0.5, d.getValueEx(2));
	}

	@Test
	void wrapperShiftsPastZeroDenominator() throws Exception
	{
		// At x = 0, sin x/x evaluates to its limit 1, and the WrapperFunc that parse returns for
		// 1/x gives 0 from getValueEx instead of throwing.
		assertEquals(1, f("sin x/x").getValue(0));
		assertEquals(0, ((WrapperFunc) f("1/x")).getValueEx(0));
	}
}

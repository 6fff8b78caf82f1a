/*
 * Evaluates strings parsed by syteto.parser2.Parser at chosen arguments and compares the values
 * with Math results or known constants. The strings cover operators and bracket kinds, every
 * function name, implicit multiplication, constants, exponent notation, both log forms, %,
 * precedence, and named variables. Equations are parsed as left minus right; MathParser accepts
 * only equations, and malformed text throws IncorrectException.
 */
package syteto.parser2;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import syteto.funcs2.ConstFunc;
import syteto.funcs2.Divide3Func;
import syteto.funcs2.WrapperFunc;

class ParserTest
{
	/**
	 * Parses with a fresh Parser and evaluates at x within 1e-9, using the text as the failure
	 * message.
	 */
	static void check(double want, String text, double x) throws IncorrectException
	{
		assertEquals(want, new Parser().parse(text).getValue(x), 1e-9, text);
	}

	@Test
	void operatorsAndAllBrackets() throws Exception
	{
		// With x = 2.5 the expected value reads {x} as 0.5 and [x] as 2, giving 3.5*2 - 0.5/2 =
		// 6.75.
		check(3.5 * 2 - 0.5 / 2, "(1+x)*2-{x}/[x]", 2.5);
	}

	@Test
	void everyFunctionName() throws Exception
	{
		String[] texts = {"sin x", "cos(x)", "tg x", "ctg x", "arcsin x", "arccos x", "arctg x",
			"arcctg x", "sh x", "ch x", "arsh x", "arch(x+1)", "arth x", "ln x", "sqrt x",
			"abs(x-1)", "exp x"};
		double x = 0.5;
		// The three literals are the values of arsh 0.5, arch 1.5 and arth 0.5; arch is given x+1
		// = 1.5, and abs(0.5-1) is 0.5.
		double[] want = {Math.sin(x), Math.cos(x), Math.tan(x), 1 / Math.tan(x), Math.asin(x),
			Math.acos(x), Math.atan(x), Math.PI / 2 - Math.atan(x), Math.sinh(x), Math.cosh(x),
			0.48121182505960347, 0.9624236501192069, 0.5493061443340549, Math.log(x),
			Math.sqrt(x), 0.5, Math.exp(x)};
		for (int i = 0; i < texts.length; i++)
			check(want[i], texts[i], x);
	}

	@Test
	void keywordArgumentWrappedAndDigitMultiplies() throws Exception
	{
		// A function keyword takes the next term as its argument, a leading number multiplies it,
		// and "sin x+1" is sin(x)+1.
		check(2 * Math.sin(1), "2 sin x", 1);
		check(2 * Math.E, "2exp(x)", 1);
		check(Math.sin(1) + 1, "sin x+1", 1);
	}

	@Test
	void constants() throws Exception
	{
		check(Math.PI, "pi", 0);
		check(0, "exp(x)-e^x", 1.3);
		check(Math.pow(2, Math.E), "x^e", 2);
		// log(8, 2) = 3 shows that the second argument is the base; lg is base 10.
		check(1, "log(e, e)", 0);
	}

	@Test
	void exponentNotation() throws Exception
	{
		check(500, "5e2", 0);
		check(0.25, "2.5e-1", 0);
	}

	@Test
	void bothLogForms() throws Exception
	{
		check(2, "lg(100)", 0);
		check(3, "log(8, 2)", 0);
	}

	@Test
	void percentGivesMixedFractionOnlyBeforeAQuotient() throws Exception
	{
		// A % before a quotient gives a mixed number, -(2 + 3/4) = -2.75, wrapped as Divide3Func;
		// without one, x%2 at 3 gives 6.
		WrapperFunc f = (WrapperFunc) new Parser().parse("-2%(3/4)");
		assertTrue(f.getWrappedFunc() instanceof Divide3Func);
		assertEquals(-2.75, f.getValue(0), 1e-12);
		check(6, "x%2", 3);
	}

	@Test
	void precedenceAndLeftAssociation() throws Exception
	{
		check(14, "2+3*4", 0);
		check(3, "8-3-2", 0);
		check(2, "16/4/2", 0);
		// 2^3^2 = 64 means (2^3)^2, and -x^2 at 3 is -9, so the power binds before the minus sign.
		check(64, "2^3^2", 0);
		check(-9, "-x^2", 3);
	}

	@Test
	void argumentLetterGreekAndLongestNamedVariable() throws Exception
	{
		// alpha is read as the argument letter, and beta0 wins over beta as the longer name,
		// giving 2*3^2+10 = 28 with t as the argument. A second free letter, y, is rejected.
		check(4, "alpha^2", 2);
		Parser p = new Parser();
		p.addVariable("beta", new ConstFunc(2));
		p.addVariable("beta0", new ConstFunc(10));
		assertEquals(28, p.parse("beta*t^2+beta0").getValue(3), 1e-12);
		assertEquals("t", p.getVariable());
		assertThrows(IncorrectException.class, () -> p.parse("t*y"));
	}

	@Test
	void equationIsZeroWhereItHolds() throws Exception
	{
		// x^2=4 evaluates as x^2-4, which is zero at -2 and -4 at 0; MathParser gives the same
		// value but throws when there is no '='.
		check(0, "x^2=4", -2);
		check(-4, "x^2=4", 0);
		assertEquals(-4, new MathParser().parse("x^2=4").getValue(0));
		assertThrows(IncorrectException.class, () -> new MathParser().parse("x^2"));
	}

	@Test
	void malformedInputThrows()
	{
		// A stray symbol, an unclosed bracket, two numbers with a space between them, and a
		// function without an argument each throw.
		for (String s : new String[] {"2#3", "(x+1", "2 3", "sin"})
			assertThrows(IncorrectException.class, () -> new Parser().parse(s), s);
	}
}

/*
 * Parser variant that installs MathTokenArray as its tokenizer in its constructor.
 */
package syteto.parser2;

public class MathParser extends Parser
{
	public MathParser()
	{
		m_tokenArray = new MathTokenArray();
	}
}

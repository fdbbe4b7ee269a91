/*
 * Compiles an expression with java.util.regex and wraps it; a syntax error becomes a
 * PatternException carrying only its message.
 */
package unnamed;

import java.util.regex.PatternSyntaxException;

public class RegexCompiler implements PatternCompiler
{
	public Pattern compile(String expr) throws PatternException
	{
		try
		{
			return new Pattern(java.util.regex.Pattern.compile(expr));
		}
		catch (PatternSyntaxException ex)
		{
			throw new PatternException(ex.getMessage());
		}
	}
}

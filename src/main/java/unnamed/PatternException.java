/*
 * Checked exception carrying only a message, as RegexCompiler throws on bad syntax.
 */
package unnamed;

public class PatternException extends Exception
{
	public PatternException(String message)
	{
		super(message);
	}
}

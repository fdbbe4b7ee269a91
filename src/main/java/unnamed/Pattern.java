package unnamed;

/**
 * A compiled regular expression; java.util.regex does the matching.
 */
public class Pattern
{
	public java.util.regex.Pattern regex;

	public Pattern(java.util.regex.Pattern regex)
	{
		this.regex = regex;
	}

	public String toString()
	{
		return regex.pattern();
	}
}

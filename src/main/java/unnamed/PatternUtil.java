/*
 * Static helpers that compile a regular expression with RegexCompiler and apply it with
 * RegexMatcher. Each call builds a fresh compiler and matcher, so calls share no state. The
 * helpers differ in what they return and in how they handle a pattern that fails to compile.
 */
package unnamed;

import java.util.Vector;

//-------------------------------------------------------------------------------------
public abstract class PatternUtil
{
	//-------------------------------------------------------------------------------------
	public static boolean matches(String string, String pattern)
	{
		PatternCompiler compiler = new RegexCompiler();
		PatternMatcher matcher = new RegexMatcher();
		Pattern pat = null;

		try
		{
			pat = compiler.compile(pattern);
		}
		catch(PatternException e )
		{
			System.err.println("Bad pattern.");
			System.err.println(e.getMessage());
			// A pattern that fails to compile is reported on standard error and counts as no
			// match.
			return false;
		}

		return matcher.matches(string, pat);
	}
	//-------------------------------------------------------------------------------------
	public static String firstGroup(String string, String pattern)
	{
		PatternCompiler compiler = new RegexCompiler();
		PatternMatcher matcher = new RegexMatcher();
		Pattern pat = null;

		try
		{
			pat = compiler.compile(pattern);
		}
		catch(PatternException e )
		{
			System.err.println("Bad pattern.");
			System.err.println(e.getMessage());
			return "";
		}

		if (!matcher.matches(string, pat))
			return "";

		// Returns the text of group 1; a bad pattern or no match gives "", which processMessage
		// reads as no tag.
		return matcher.getResult().textAt(1);
	}
	//-------------------------------------------------------------------------------------
	public static Vector findAll(String input, String pattern)
	{
		Pattern pat = null;
		PatternCompiler compiler = new RegexCompiler();
		RegexMatcher matcher = new RegexMatcher();
		int options = 0;

		try
		{
			pat = compiler.compile(pattern);
		}
		catch(PatternException e )
		{
			System.err.println("Bad pattern.");
			System.err.println(e.getMessage());
			// Unlike the other helpers, a bad pattern here ends the whole process with exit status
			// 1.
			System.exit(1);
		}

		// Splitting is handed to StringSplitter with an options value of 0.
		return StringSplitter.split(matcher, pat, input, options);
	}
}

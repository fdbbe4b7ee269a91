package unnamed;

import java.util.regex.Matcher;

/**
 * Finds a pattern anywhere in the input. On a MatchInput each call goes on from the end of the
 * last match, so repeated calls walk through the input.
 */
public class RegexMatcher implements PatternMatcher
{
	public TokenSpans result = null;

	public boolean matches(String input, Pattern pattern)
	{
		return matches(new MatchInput(input), pattern);
	}

	public boolean matches(MatchInput input, Pattern pattern)
	{
		result = null;
		if (input.currentOffset > input.endOffset)
		{
			return false;
		}
		Matcher m = pattern.regex.matcher(input.text);
		m.region(input.currentOffset, input.endOffset);
		if (!m.find())
		{
			return false;
		}
		result = new TokenSpans(m.groupCount() + 1);
		result.text = input.text;
		for (int i = 0; i <= m.groupCount(); i++)
		{
			result.starts[i] = m.start(i);
			result.ends[i] = m.end(i);
		}
		input.setMatchGroup(m.start(), m.end());
		// an empty match steps one character on, so the walk always ends
		input.currentOffset = m.end() > m.start() ? m.end() : m.end() + 1;
		return true;
	}

	public MatchResult getResult()
	{
		return result;
	}
}

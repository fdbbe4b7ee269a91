package unnamed;

import java.util.Vector;

/**
 Provides utility methods for splitting strings.
*/
public final class StringSplitter {

    /**
     * A utility method which splits the string using the
     * regular expression. Given delimiters will be used as
     * separators.<p>
     *
     * @param matcher the matcher to use.
     * @param pattern a regular expression.
     * @param original the original string that needs to be split.
     * @param numberOfFields the most fields to return; zero or less means no limit.
     */
    public static Vector split(PatternMatcher matcher, Pattern pattern,
	                           String original, int numberOfFields) {

		Vector array = new Vector(20);
		MatchInput input = new MatchInput(original);
		int tail = 0;

		while(--numberOfFields != 0 && matcher.matches(input, pattern)) {
			MatchResult match = matcher.getResult();
			array.addElement(original.substring(tail, match.startOffset(0)));
			tail = match.endOffset(0);
		}

		array.addElement(original.substring(tail, original.length()));
		return array;

	}
}

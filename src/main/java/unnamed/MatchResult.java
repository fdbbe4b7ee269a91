package unnamed;

/**
 * The groups of one regular expression match.
 */
public interface MatchResult
{
	String textAt(int group);
	int startOffset(int group);
	int endOffset(int group);
}

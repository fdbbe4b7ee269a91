package unnamed;

/**
 Stores information about the input when performing a regular
 expression match.
*/
public final class MatchInput {

	// The text we search through
	public String text;
	public char[] foldedChars;
	// the characters of the text
	public char[] chars;
	public char[] scratchChars;

	// the offset into the text at which the search starts
    public int beginOffset;
	// the offset into the text at which the search will
	// stop.
	public int endOffset;
	// the current offset into the text
	public int currentOffset;
	public int matchStart = -1;
	public int matchEnd = -1;


	/**
	 * The MatchInput constructor. Match operations are performed over a
	 * sub-section of the given text.
	 *
	 * @param text A piece of text on which to base the match operations.
	 */
	public MatchInput(String text, int offset, int length) {
		reset(text, offset, length);
	}

	public MatchInput(String text) {
		this(text, 0, text.length());
	}

	public void reset(String text, int offset, int length) {
		this.text = text;
		this.foldedChars = null;
		this.scratchChars = null;

		this.currentOffset = offset;
		this.matchStart = -1;
		this.matchEnd = -1;

		this.chars = text.toCharArray();
		this.beginOffset = offset;
		this.endOffset = beginOffset + length;
	}

	public void setOffset(int offset) {
		this.currentOffset = offset;
		this.matchStart = -1;
		this.matchEnd = -1;
	}

	public String toString() {
		return new String(chars, beginOffset, endOffset - beginOffset);
	}

	public void setMatchGroup(int start, int end) {
		this.matchStart = start;
		this.matchEnd = end;
	}

	public int getMatchEnd() {
		return matchEnd;
	}

}

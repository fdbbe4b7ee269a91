package unnamed;

public final class TokenSpans
	implements MatchResult
{
	public int base;
	public int starts[];
	public int ends[];
	public String text;

	public TokenSpans(int size)
	{
		starts = new int[size];
		ends = new int[size];
	}

	public String textAt(int fetch)
	{
		if (fetch < starts.length)
		{
			int start = starts[fetch];
			int end = ends[fetch];
			int textLength = text.length();
			if (start >= 0 && end >= 0)
			{
				if (start < textLength && end <= textLength)
				{
					return text.substring(start, end);
				}
				if (start <= end)
				{
					return "";
				}
			}
		}
		return null;
	}

	public int startOffset(int fetch)
	{
		if (fetch < starts.length)
		{
			int start = starts[fetch];
			int end = ends[fetch];
			if (start >= 0 && end >= 0)
			{
				return base + start;
			}
		}
		return -1;
	}

	public int endOffset(int fetch)
	{
		if (fetch < ends.length)
		{
			int start = starts[fetch];
			int end = ends[fetch];
			if (start >= 0 && end >= 0)
			{
				return base + end;
			}
		}
		return -1;
	}

	public String toString()
	{
		return textAt(0);
	}
}

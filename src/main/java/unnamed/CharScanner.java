package unnamed;

public final class CharScanner
{
	public char[] chars;
	public int position;

	public CharScanner(char[] chars, int position)
	{
		this.chars = chars;
		this.position = position;
	}

	public CharScanner(char[] chars)
	{
		this(chars, 0);
	}

	// get the current character
	public final char current()
	{
		int pos = position;
		if (pos >= chars.length || pos < 0)
			return 65535;
		return chars[pos];
	}

	public final char charAt(int pos)
	{
		if (pos >= chars.length || pos < 0)
			return '\uffff';
		else
			return chars[pos];
	}

	// peek a character a few number of characters ahead
	public final char lookahead(int n)
	{
		int pos = position + n;
		if (pos >= chars.length || pos < 0)
			return 65535;
		return chars[pos];
	}

	// get the length
	public final int length()
	{
		return chars.length;
	}

	public final int getPosition()
	{
		return position;
	}

	public final void setPosition(int position)
	{
		this.position = position;
	}

	// check if we're at the end
	public final boolean atEnd()
	{
		return position < chars.length ? false : true;
	}

	public final char advance(int offset)
	{
		position += offset;
		if (position >= chars.length)
		{
			position = chars.length;
			return 65535;
		} else
		{
			return chars[position];
		}
	}

	public final char next()
	{
		return advance(1);
	}

	public final char retreat(int offset)
	{
		position -= offset;
		if (position < 0)
		{
			position = 0;
		}
		return chars[position];
	}

	public final char previous()
	{
		return retreat(1);
	}

	public final char read()
	{
		int pos = position;
		char c = pos < chars.length && pos >= 0 ? chars[pos] : 65535;
		advance(1);
		return c;
	}

	// extract a substring from a position to the end
	public final String substringFrom(int start)
	{
		return new String(chars, start, chars.length - start);
	}

	// dump the input as a String
	public String toString()
	{
		return new String(chars, 0, chars.length);
	}

}

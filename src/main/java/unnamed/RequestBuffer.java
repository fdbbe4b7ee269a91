package unnamed;

import java.io.ByteArrayOutputStream;

public class RequestBuffer extends ByteArrayOutputStream
{
	public static int maxRequestSize = 2000000;

	public boolean matchesAt(String s, int start)
	{
		boolean result = true;
		try
		{		
			for (int x = start; x < start + s.length(); x++)
			{
				if (this.buf[x] != s.charAt(x - start))
				{
					result = false;
				}
			}
		}
		catch (Exception ex)
		{
			result = false;
		}
		return result;
	}

	public int indexOf(String s)
	{
		return indexOfIgnoreCase(s, 0);
	}

	// returns the index one before the start of the match
	public int indexOfIgnoreCase(String s, int start)
	{
		int p = -1;
		int c = 0;
		try
		{
			for (int y = start; y < this.count; y++)
			{
				if (Character.toLowerCase((char) this.buf[y]) == Character.toLowerCase(s.charAt(c)))
				{
					c++;
					if (c >= s.length())
					{
						return y - c;
					}
				}
				else
				{
					c = 0;
				}
			}
			return -1;
		}
		catch (Exception ex)
		{
		}
		return -1;
	}

	public boolean isComplete()
		throws Exception
	{
		int lengthEnd = -1;
		int headerEnd = -1;
		int length = 0;
		int lengthHeader = -1;
		try
		{
			if (this.matchesAt("POST", 0))
			{
				lengthHeader = this.indexOf("Content-length: ");
				lengthEnd = this.indexOfIgnoreCase("\r\n", lengthHeader);
				headerEnd = this.indexOf("\r\n\r\n");
				length = Integer.parseInt(new String(this.buf, 
					lengthHeader + "Content-length: ".length() + 1, 
					lengthEnd - (lengthHeader + "Content-length: ".length() + 1)  +1));
				if (length >= maxRequestSize)
				{
					throw new Exception("");
				}
				if ((this.count - headerEnd) >= length)
				{
					return true;
				}
				return false;
			}
		}
		catch (Exception ex)
		{
		}
		if (length >= maxRequestSize)
		{
			throw new Exception("");
		}
		return true;
	}
}

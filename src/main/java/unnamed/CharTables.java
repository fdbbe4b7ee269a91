package unnamed;

public final class CharTables
{

	public static final int flagTable[];
	public static final char lengthTable[];

	static
	{
		flagTable = new int[35];
		flagTable[10] = 2;
		flagTable[11] = 2;
		flagTable[26] = 1;
		flagTable[27] = 1;
		flagTable[28] = 1;
		lengthTable = new char[35];
		lengthTable[1] = 1;
		lengthTable[2] = 1;
		lengthTable[3] = 1;
		lengthTable[4] = 4;
		lengthTable[5] = 4;
		lengthTable[6] = 4;
		lengthTable[7] = 7;
		lengthTable[8] = 7;
		lengthTable[9] = 9;
		lengthTable[10] = 10;
		lengthTable[11] = 10;
		lengthTable[12] = 12;
		lengthTable[13] = 13;
		lengthTable[14] = 14;
		lengthTable[15] = 15;
		lengthTable[16] = 16;
		lengthTable[17] = 17;
		lengthTable[18] = 18;
		lengthTable[19] = 19;
		lengthTable[20] = 20;
		lengthTable[21] = 21;
		lengthTable[22] = 22;
		lengthTable[23] = 23;
		lengthTable[24] = 24;
		lengthTable[25] = 25;
		lengthTable[26] = 26;
		lengthTable[27] = 27;
		lengthTable[28] = 28;
		lengthTable[29] = 29;
		lengthTable[30] = 1;
		lengthTable[31] = 12;
		lengthTable[32] = 12;
		lengthTable[34] = 34;
	}

	public static final char peekTwo(char ac[], int i)
	{
		return ac[i + 2];
	}

	public static final char peekThree(char ac[], int i)
	{
		return ac[i + 3];
	}

	public static final int forwardTwo(int i)
	{
		return i + 2;
	}

	public static final boolean containsFrom(char c, char ac[], int i)
	{
		for (; i < ac.length; i++)
		{
			if (c == ac[i])
			{
				return true;
			}
		}

		return false;
	}

	public static final int forwardTwoCopy(int i)
	{
		return i + 2;
	}

	public static final int backTwo(int i)
	{
		return i - 2;
	}

	public static final char emptyCharsA[] = new char[0];
	public static final char emptyCharsB[] = new char[0];

	public static final int jumpTarget(char ac[], int i)
	{
		if (ac == null)
		{
			return -1;
		}
		char c = ac[i + 1];
		if (c == 0)
		{
			return -1;
		}
		if (ac[i] == '\r')
		{
			return i - c;
		} else
		{
			return i + c;
		}
	}

	public static final boolean isWordChar(char c)
	{
		return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '_' ? true : false;
	}

}

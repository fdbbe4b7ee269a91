package unnamed;

public class SequenceComparator
	implements ObjectComparator
{
	private int leadingNumber(Object o)
	{
		String name = ((BugAttachment)o).fileName.substring(1); 
		String number = name.substring(0, name.indexOf('.'));
		return Integer.parseInt(number);
	}

	public int compare(Object one, Object two)
	{
		int result = -1;
		if (leadingNumber(one) > leadingNumber(two))
		{
			result = 1;
		}
		return result;
	}
}

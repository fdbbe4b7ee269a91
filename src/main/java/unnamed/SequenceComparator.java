package unnamed;

public class SequenceComparator
	implements ObjectComparator
{
	private int leadingNumber(Object o)
	{
		String mRawLabel = ((BugAttachment)o).fileName.substring(1); 
		String x = mRawLabel.substring(0, mRawLabel.indexOf('.'));
		return Integer.parseInt(x);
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

package unnamed;

import com.other.FilterStruct;

/**
 * The session's current bug set: the user's filter, the group's security filter, the anonymous
 * query's restriction and the order the bugs are sorted in.
 */
public class SetDefinition implements Cloneable
{
	public BugSortOrder sortOrder = new BugSortOrder();
	public FilterStruct filter = new FilterStruct();
	public FilterStruct secFilter = null;
	public FilterStruct restriction = null;

	public Object clone() throws CloneNotSupportedException
	{
		SetDefinition c = (SetDefinition)super.clone();
		c.sortOrder = (BugSortOrder)sortOrder.clone();
		return c;
	}
}

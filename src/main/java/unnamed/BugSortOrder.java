/*
 * Orders BugStruct objects for the bug list by a primary key plus up to five fallback keys that
 * break ties. setSortKey makes a new key primary and pushes the previous primary to the front of
 * the fallbacks, or flips the direction when the same key is chosen again. compare tries the
 * primary key, then each fallback in order until one gives a nonzero result, and compareByKey
 * picks the field comparison for each key. equals, hashCode and clone all cover the same three
 * fields: sortKey, reverse and the fallback array.
 */
package unnamed;

import com.other.BugStruct;

import java.util.Date;

public class BugSortOrder implements ObjectComparator, Cloneable {
	//these values are used to identify the sort order of the bugs list.
	static public int NONE	= -1;
	static public int ID = 1;
	static public int SUBJECT = 2;
	static public int ASSIGNED_TO = 3;
	static public int MODIFIED = 4;
	static public int STATUS = 5;
	static public int PRIORITY = 6;
	static public int DATE_ENTERED = 7;
	static public int ENTERED_BY = 8;
	static public int PROJECT = 9;
	static public int AREA = 10;
	static public int VERSION = 11;
	static public int ENVIRONMENT = 12;
	static public int DUE_DATE = 13;
	static public int COMPLETION_DATE = 14;
	static public int ESTIMATED_HOURS = 15;
	static public int ACTUAL_HOURS = 16;
	static public int PERCENT_COMPLETE = 17;
	static public int PARENT = 18;
	static public int LAST_MODIFIED_BY = 19;

	public int sortKey; // the current sort key used on sorting
	public boolean reverse = false;

	//these values allow for sort keys to backup, in case they collide.
	public int[] secondarySortKeys = {NONE, NONE, NONE, NONE, NONE};
	public BugSortOrder() {
		super();
		// A new order sorts by ID ascending with no fallbacks.
		sortKey = ID;
	}

	public void setReverse(boolean ss) {
	  reverse = ss;
	}
	/**
	 * Example: from primary ID with no fallbacks, setSortKey(SUBJECT) gives primary SUBJECT and
	 * fallbacks [ID, NONE, ...]; a following setSortKey(ID) shifts ID into slot 1, clears it there
	 * as a duplicate, and gives primary ID with fallbacks [SUBJECT, NONE, ...]. The reverse flag
	 * is kept across key changes.
	 */
	public void setSortKey(int key) {
		if(sortKey != key) {
			// Runs from the top down so each slot copies its neighbour before that one is
			// overwritten; the old value in slot 4 is dropped.
			for(int j = 4; j > 0; j--) {
				// move the 4th key down to the 5th.  this obliterates the 5th key.
				secondarySortKeys[j] = secondarySortKeys[j-1];
				if(secondarySortKeys[j] == key) {
					secondarySortKeys[j] = NONE;
				}
			}
			secondarySortKeys[0] = sortKey;
			sortKey = key;
		} else {
			// Choosing the current key again only toggles the direction.
			reverse = !reverse;
		}
	}
	public int getSortKey(){
		return sortKey;
	}
	private int compareByKey(Object o1, Object o2, int key) {
		int v = 0;
		BugStruct bug1;
		BugStruct bug2;

		// Both arguments must be BugStruct, or the cast throws ClassCastException.
		bug1 = (BugStruct) o1;
		bug2 = (BugStruct) o2;
		if(key == ID) {
			if(bug1.mId < bug2.mId) {
				v = -1;
			} else if(bug1.mId == bug2.mId) {
				v = 0;
			} else {
				v = 1;
			}
		} else if(key == SUBJECT) {
			// Lowercasing both subjects makes this key case-insensitive; the other string keys are
			// case-sensitive.
			v = compareStrings(bug1.mSubject.toLowerCase(), bug2.mSubject.toLowerCase());
		} else if(key == ASSIGNED_TO) {
			v = compareStrings(bug1.mCurrentAssignedTo, bug2.mCurrentAssignedTo);
		} else if(key == LAST_MODIFIED_BY) {
			v = compareStrings(bug1.mLastModifiedBy, bug2.mLastModifiedBy);
		} else if(key == MODIFIED) {
			long t1 = bug1.mCurrentModified.getTime();
			long t2 = bug2.mCurrentModified.getTime();
			if(t1 < t2) {
				v = -1;
			} else if(t1 == t2) {
				v = 0;
			} else {
				v = 1;
			}
		} else if(key == STATUS) {
			v = compareStrings(bug1.mCurrentStatus, bug2.mCurrentStatus);
		} else if(key == DATE_ENTERED) {
			return compareDates(bug1.mDateEntered, bug2.mDateEntered);
		} else if(key == ENTERED_BY) {
			v = compareStrings(bug1.mEnteredBy, bug2.mEnteredBy);
		} else if(key == PROJECT) {
			v = compareStrings(bug1.mProject, bug2.mProject);
		} else if(key == AREA) {
			v = compareStrings(bug1.mArea, bug2.mArea);
		} else if(key == VERSION) {
			v = compareStrings(bug1.mVersion, bug2.mVersion);
		} else if(key == ENVIRONMENT) {
			v = compareStrings(bug1.mEnvironment, bug2.mEnvironment);
		} else if(key == PRIORITY) {
			int p1 = bug1.mPriority;
			int p2 = bug2.mPriority;
			if(p1 < p2) {
				v = -1;
			} else if(p1 == p2) {
				v = 0;
			} else {
				v = 1;
			}
		} else if(key == DUE_DATE){
			v = compareDates(bug1.mRequestedDueDate, bug2.mRequestedDueDate);
		} else if(key == COMPLETION_DATE) {
			v = compareDates(bug1.mActualCompletionDate, bug2.mActualCompletionDate);
		} else if(key == ESTIMATED_HOURS) {
			v = compareDoubles(bug1.mEstimatedHours, bug2.mEstimatedHours);
		} else if(key == ACTUAL_HOURS) {
			v = compareDoubles(bug1.mActualHours, bug2.mActualHours);
		} else if(key == PERCENT_COMPLETE) {
			v = compareDoubles(bug1.mPercentComplete, bug2.mPercentComplete);
		} else if(key == PARENT) {
			v = compareDoubles(bug1.mParent, bug2.mParent);
		} else {
			//user fields
			v = compareUserField(bug1, bug2, key);
		}
		// Reverse is applied here per key, so it flips the fallback comparisons as well as the
		// primary one.
		if(reverse) {
			return v * -1;
		}
		return v;
	}
	/**
	 * Example: key 103 compares getUserField(3) of both bugs; a null value sorts before any other
	 * value, and non-null values are compared as text, so "10" sorts before "9".
	 */
	private int compareUserField(BugStruct bug1, BugStruct bug2, int key) {
	  Object o1 = bug1.getUserField(key - 100);
	  Object o2 = bug2.getUserField(key - 100);
	  if(o1 == null && o2 == null) {
		return 0;
	  }
	  if(o1 == null) {
		return -1;
	  }
	  if(o2 == null) {
		return 1;
	  }
	  return o1.toString().compareTo(o2.toString());
	}
	/**
	 * Null and "" count as equal and sort before any non-empty string.
	 */
	private int compareStrings(String s1, String s2) {
		if((s1 == null || s1.equals("")) && (s2 == null || s2.equals(""))) {
			return 0;
		}
		if(s1 == null || s1.equals("")) {
			return -1;
		}
		if(s2 == null || s2.equals("")) {
			return 1;
		}
		return s1.compareTo(s2);
	}
	private int compareDoubles(double d1, double d2) {
		int v = 0;
		if(d1 < d2) {
			v = -1;
		} else if(d1 == d2) {
			v = 0;
		} else {
			v = 1;
		}
		return v;
	}
	/**
	 * A null date counts as 0 ms, so it sorts as equal to the epoch and before any later date.
	 */
	private int compareDates(Date date1, Date date2) {
		int v = 0;
		long l1 = 0;
		long l2 = 0;
		if(date1 != null) {
			l1 = date1.getTime();
		}
		if(date2 != null) {
			l2 = date2.getTime();
		}
		if(l1 < l2) {
			v = -1;
		} else if(l1 == l2) {
			v = 0;
		} else {
			v = 1;
		}
		return v;
	}
	/**
	 * Fallback keys are consulted only while the result is still 0, and NONE slots are skipped.
	 */
	public int compare(Object o1, Object o2) {
		int v = 0;
		v = compareByKey(o1, o2, sortKey);
		for(int j = 0; v == 0 && j < 5; j++) {
			if(secondarySortKeys[j] != NONE) {
				v = compareByKey(o1, o2, secondarySortKeys[j]);
			}
		}
		return v;
	}
	/**
	 * Two orders are equal only if the primary key, the direction and all five fallback slots
	 * match in position.
	 */
	public boolean equals(Object o1) {
		if(o1 == null || !(o1 instanceof BugSortOrder)) {
			return false;
		}
		BugSortOrder o = (BugSortOrder) o1;
		for(int j = 0; j < 5; j++) {
			if(o.secondarySortKeys[j] != secondarySortKeys[j]) {
				return false;
			}
		}
		if(sortKey != o.sortKey) {
			return false;
		}
		if(reverse != o.reverse) {
			return false;
		}
		return true;
	}
	/**
	 * Uses the same fields as equals, so equal orders hash alike; weighting each slot by (j + 10)
	 * makes slot position count, and reverse doubles the sum.
	 */
	public int hashCode() {
		int h = 0;
		h += sortKey;
		for(int j = 0; j < 5; j++) {
			h += (j + 10) * secondarySortKeys[j];
		}
		if(reverse) {
			h = h << 1;
		}
		return h;
	}
	/**
	 * Lists fallbacks from oldest to newest, then the primary key; the test for values above 0
	 * leaves out NONE.
	 */
	public String toString() {
		StringBuffer s1 = new StringBuffer("");
		for(int j = 4; j >= 0; j--) {
			if(secondarySortKeys[j] > 0) {
				s1.append("sort: " + secondarySortKeys[j] + "\n");
			}
		}
		if(sortKey > 0) {
			s1.append("sort: " + sortKey + "\n");
		}
		if(reverse) {
			s1.append("reverse: " + "\n");
		}
		return s1.toString();
	}
	public Object clone() throws CloneNotSupportedException {
		// Builds a fresh instance and copies the array element by element, so the clone's
		// fallbacks can change without touching the original's.
		BugSortOrder c = new BugSortOrder();
		c.sortKey = sortKey;
		c.reverse = reverse;
		for(int j = 0; j < 5; j++) {
			c.secondarySortKeys[j] = secondarySortKeys[j];
		}
		return c;
	}
}

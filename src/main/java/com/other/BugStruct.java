/*
 * Holds a bug's current state together with its history of BugEntry records. Adding an entry is
 * what moves the current fields forward: it sets status, assignee, modification time and last
 * modifier from the entry, and merges in the entry's user-field values. The first entry also sets
 * who entered the bug and when. The class also produces a localized message text and a plain-text
 * dump, and recalcPM rolls the hours, percent and dates of child bugs up into this bug.
 */
package com.other;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BugStruct implements Cloneable
{

    public long mId = -1;
    public int mRecordVersion = 1;
    public Date mDateEntered = new Date();
    public String mSubject;
    public String mCurrentStatus;
    public String mCurrentAssignedTo;

    public String mLastModifiedBy;


    /**
     * Initialized after mDateEntered, so a new bug starts with both fields referring to the same
     * Date object.
     */
    public Date mCurrentModified = mDateEntered;
    public String mEnteredBy;
    public int mPriority;
    public String mProject;
    public String mArea;
    public String mVersion;
    public String mEnvironment;
    public Vector mBugHistory = new Vector();

    public long mParent;

    public Date   mRequestedDueDate;
    public Date   mActualCompletionDate;
    public double mEstimatedHours;
    public double mActualHours;
    public double mPercentComplete;

    /**
     * Latest user-field values by field id, merged in from history entries or set directly.
     */
    public Hashtable mUserFields;
    public Hashtable mCurrentUserFields;



    /**
     * Constructor - build a default bug
     */
    public BugStruct()
    {
	// Strings start empty rather than null, which equals relies on for the fields it compares.
	mSubject = "";
	mCurrentStatus = "";
	mCurrentAssignedTo = "";
	mEnteredBy = "";

	mPriority = 0;
	
	mProject = "";

	mArea = "";
	mVersion = "";
	mEnvironment = "";
	mParent = 0;

	mRequestedDueDate = null;
	mActualCompletionDate = null;
	mEstimatedHours = 0;
	mActualHours = 0;
	mPercentComplete = 0;

    }



    public Object clone() throws CloneNotSupportedException
    {
	// A shallow copy: the clone shares mBugHistory and the user-field tables with this bug.
	return super.clone();
    }



    /**
     *	Create a new bug history entry.  Use now date
     */
    public void addBugEntry (String who, String status, String assignedTo, String description)
    {
	addBugEntry (who, status, assignedTo, description, new Date());
    }




    /**
     *	Create a new bug history entry.  Make entry
     */
    public void addBugEntry (String who, String status, String assignedTo, String description, Date date)
    {
	BugEntry entry = new BugEntry (who, status, assignedTo, description, date);
	addBugEntry (entry);
    }	


    /**
     *	Create a new bug history entry.
     */
    public void addBugEntry (BugEntry entry)
    {
	// Only the first entry fixes the creation time and creator; every entry updates the current
	// fields.
	if (mBugHistory.size() == 0)
	{
	    mDateEntered = entry.mWhen;
	    mEnteredBy = entry.mWho;
	}
	
	mBugHistory.addElement (entry);
	
	mCurrentAssignedTo = entry.mAssignedTo;
	mCurrentStatus = entry.mStatus;
	mCurrentModified = entry.mWhen;
	mLastModifiedBy = entry.mWho;

	if (entry.mUserFields != null  &&  entry.mUserFields.size() > 0)
	{
	    if (mUserFields == null)
	    {
		mUserFields = new Hashtable();
	    }

	    Enumeration en = entry.mUserFields.keys();
	    while (en.hasMoreElements())
	    {
		Object key = en.nextElement();
		Object value = entry.mUserFields.get (key);
		
		// A later entry overwrites earlier values for the same field id, and fields an entry
		// leaves out keep their old values.
		mUserFields.put (key, value);
	    }
	    
	}

    }




    /**
     *	This sets the value for this field for this invocation of the this bug only.  ! The field change will not be
     *	entered as part of the bug history.
     */
    public void setUserField (UserField field, String value)
    {
	// Unlike addBugEntry, this makes no history entry, so a later entry carrying the same id
	// replaces the value.
	if (mUserFields == null)
	{
	    mUserFields = new Hashtable();
	}
	
	mUserFields.put (new Integer (field.mId), value);
    }


    /**
     *	This sets the value for this field for this invocation of the this bug only.  ! The field change will not be
     *	entered as part of the bug history.
     */
    public void setUserField (Integer id, String value)
    {
	if (mUserFields == null)
	{
	    mUserFields = new Hashtable();
	}
	
	mUserFields.put (id, value);
    }


    /**
     *	get the user field for this invocation of the this bug only.
     */
    public Object getUserField (UserField field)
    {
	if (mUserFields == null)
	{
	    return null;
	}
	
	return mUserFields.get (new Integer (field.mId));
    }


    /**
     *	get the user field for this invocation of the this bug only.
     */
    public Object getUserField (int id)
    {
	if (mUserFields == null)
	{
	    return null;
	}
	
	return mUserFields.get (new Integer (id));
    }



    /**
     *	Checks if these two bugs really are the same
     */
    public boolean equals (BugStruct bug)
    {
	if (bug == null)
	    return false;

	// Compares the id, record version, entry date and main descriptive fields only; history, other
	// dates, hours and user fields are ignored.
	return ( mId == bug.mId  &&
		 mRecordVersion == bug.mRecordVersion  &&
		 
		 mDateEntered.equals (bug.mDateEntered)  &&
		 mSubject.equals (bug.mSubject)  &&
		 mCurrentStatus.equals (bug.mCurrentStatus)  &&
		 mCurrentAssignedTo.equals (bug.mCurrentAssignedTo)  &&
		 mEnteredBy.equals (bug.mEnteredBy)  &&
		 mPriority == bug.mPriority  &&
		 mProject.equals (bug.mProject)  &&
		 mArea.equals (bug.mArea)  &&
		 mVersion.equals (bug.mVersion)  &&
		 mEnvironment.equals (bug.mEnvironment));

    }


    /**
     *	Plain text summary of the bug and its history for messages.
     */
    public String getTextForMessage()
    {
	// Priority numbers are shown by the label configured for them, looked up by the number as a
	// string, so priority 2 uses key "2".
	Hashtable priority = ConfigInfo.getInstance().getHashtable (ConfigInfo.PRIORITY);
	
	String ret =
	    "<SUB sColumnBugId>: " + mId + "\n" +
	    "<SUB sColumnSubject>: " + mSubject + "\n" +
	    "<SUB sColumnAssignedTo>: " + mCurrentAssignedTo + "\n" +
	    "<SUB sColumnStatus>: " + mCurrentStatus + "\n" +
	    "<SUB sColumnPriority>: " + priority.get (Integer.toString (mPriority)) + "\n" +
	    "<SUB sColumnProject>: " + mProject + "\n" +
	    "<SUB sColumnArea>: " + mArea + "\n" +
	    "<SUB sColumnEnvironment>: " + mEnvironment + "\n" +
	    "<SUB sColumnVersion>: " + mVersion + "\n" + 
	    "<SUB sColumnEnteredBy>: " + mEnteredBy + "\n\n";

	// now the bug history


	for (int i=0; mBugHistory != null && i < mBugHistory.size(); i++)
	{
	    BugEntry bug = (BugEntry) mBugHistory.elementAt (i);

	    ret +=
		"<SUB sColumnEnteredBy>: " + bug.mWho + "\n" +
		"<SUB sColumnDateModified>: " + bug.mWhen + "\n" +
		"<SUB sColumnStatus>: " + bug.mStatus + "\n" +
		"<SUB sColumnAssignedTo>: " + bug.mAssignedTo + "\n" +
		"<SUB sDescription>: " + bug.mDescription + "\n\n";
	}


	// The <SUB ...> tags are replaced from the STRINGS configuration table.
	ret = HttpHandler.subst (ret, null, ConfigInfo.getInstance().getHashtable (ConfigInfo.STRINGS));

	return ret;
    }



    public String toString()
    {
	return toString (false);
    }

    /**
     *	Dump the bug to a string.
     */
    public String toString (boolean removePrivate)
    {
	// Optional fields are written only when set, for example Parent only when mParent is non-zero;
	// dates are written as milliseconds.
	String ret = 
	    "Id: " + mId + "\n" +
	    "Subject: " + mSubject + "\n" +
	    "AssignedTo: " + mCurrentAssignedTo + "\n" +
	    "Status: " + mCurrentStatus + "\n" +
	    "Priority: " + mPriority + "\n" +
	    "Project: " + mProject + "\n" +
	    "Area: " + mArea + "\n" +
	    "Environment: " + mEnvironment + "\n" +
	    "Version: " + mVersion + "\n" + 
	    "EnteredBy: " + mEnteredBy + "\n";

	if (mParent != 0)
	{
	    ret += "Parent: " + mParent + "\n";
	}

	if (mRequestedDueDate != null)
	{
	    ret += "RequestedDueDate: " + mRequestedDueDate.getTime() + "\n";
	}

	if (mActualCompletionDate != null)
	{
	    ret += "ActualCompletionDate: " + mActualCompletionDate.getTime() + "\n";
	}

	if (mEstimatedHours != 0)
	{
	    ret += "EstimatedHours: " + mEstimatedHours + "\n";
	}

	if (mActualHours != 0)
	{
	    ret += "ActualHours: " + mActualHours + "\n";
	}

	if (mPercentComplete != 0)
	{
	    ret += "PercentComplete: " + mPercentComplete + "\n";
	}


	// After clearBugEntries mBugHistory is null, and the history is then skipped.
	if (mBugHistory != null)
	{
	    for (int i=0; i < mBugHistory.size(); i++)
	    {
		BugEntry bug = (BugEntry) mBugHistory.elementAt (i);
		ret += bug.toString (removePrivate);
	    }
	    
	}
	
	

	if (mUserFields != null  &&  mUserFields.size() > 0)
	{
	    ret += "USERFIELDS:\n";
	    ret += mUserFields.size() + "\n";
	    
	    Enumeration en = mUserFields.keys();
	    while (en.hasMoreElements())
	    {
		Integer type = (Integer) en.nextElement();
		String val = (String) mUserFields.get (type);

		// Values must be Strings and are written in the same length-prefixed form that BugEntry
		// uses.
		ret += type + "\n" + val.length() + "\n" + val;
	    }
	    
	}
	
	return ret;
    }



    /**
     *	Drops the bug history.
     */
    public void clearBugEntries()
    {
	mBugHistory = null;
    }





    /**
     *	recalculate the percent complete, actual/estimated hours completion date and requested due date.  Return true
     *	if it was changed
     */
    public boolean recalcPM()
    {
	boolean ret = false;
	
	Date newComplete = null;
	Date dueDate=null;
	double weight = 0;
	double estHours=0;
	double actHours=0;
	boolean first = true;

	// Sums over the children: hours are added, the due date is the latest child due date, and
	// percent complete is weighted by estimated hours.
	Vector v = BugManager.getChildren (mId);

	// With no children list, nothing is recalculated and false is returned.
	if (v == null)
	{
	    return false;
	}

	// look through all the children of this bug
	Enumeration en = v.elements();
	while (en.hasMoreElements())
	{
	    BugStruct kid = (BugStruct) en.nextElement();

	    estHours +=  kid.mEstimatedHours;
	    actHours +=  kid.mActualHours;

	    if (kid.mRequestedDueDate != null)
	    {
		if (dueDate == null)
		{
		    dueDate = kid.mRequestedDueDate;
		}
		else if (kid.mRequestedDueDate.after (dueDate) )
		{
		    dueDate = kid.mRequestedDueDate;
		}
	    }

	    // For example, children of 10h at 50% and 30h at 100% give 500 + 3000 = 3500, and dividing
	    // by 40h gives 87.5.
	    weight += kid.mPercentComplete * kid.mEstimatedHours;

	    if (first)
	    {
		first = false;
		// The completion date starts from the first child; if that child has none, the result
		// stays null whatever later children hold.
		newComplete = kid.mActualCompletionDate;
	    }

	    else
	    {
		if (newComplete != null  &&  kid.mActualCompletionDate != null  &&  kid.mActualCompletionDate.after (newComplete))
		{
		    newComplete = kid.mActualCompletionDate;
		}
	    }

	}

	double newPercent = 0;
	// With no estimated hours the percent is 0, which avoids dividing by zero.
	if (estHours != 0)
	{
	    newPercent = weight/estHours;
	}

	// Each value is written back only when it differs, and any such write makes the method return
	// true.
	if (newPercent != mPercentComplete)
	{
	    ret = true;
	    mPercentComplete = newPercent;
	}

	if (estHours != mEstimatedHours)
	{
	    ret = true;
	    mEstimatedHours = estHours;
	}

	if (actHours != mActualHours)
	{
	    ret = true;
	    mActualHours = actHours;
	}


	if (!dateEquals (newComplete, mActualCompletionDate))
	{
	    ret = true;
	    mActualCompletionDate = newComplete;
	}

	if (!dateEquals (dueDate, mRequestedDueDate))
	{
	    ret = true;
	    mRequestedDueDate = dueDate;
	}

	return ret;
    }




    /**
     *	Null-safe date comparison.
     */
    private boolean dateEquals (Date d1, Date d2)
    {
	// Two nulls count as equal; a null and a non-null never do.
	if (d1 == null  &&  d2 == null)
	{
	    return true;
	}

	else if (d1 != null)
	{
	    return d1.equals (d2);
	}

	else if (d2 != null)
	{
	    return d2.equals (d1);
	}

	return false;
    }

}

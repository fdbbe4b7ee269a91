/*
 * Holds one entry of a bug's history: who acted, when, the status and assignee at that point, a
 * description, and optional user-field values keyed by field id. It can also write itself out as a
 * bracketed text record.
 */
package com.other;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class BugEntry {

    public String mWho;
    public Date mWhen;
    public String mStatus;
    public String mAssignedTo;
    public String mDescription;
    public Hashtable mUserFields;
	


    public BugEntry (String who, String status, String assignedTo, String description)
    {
	this (who, status, assignedTo, description, new Date());	
    }



    public BugEntry (String who, String status, String assignedTo, String description, Date date)
    {
	mWho = who;
	mStatus = status;
	mAssignedTo = assignedTo;
	mDescription = description;
	
	mWhen = date;
    }




    /**
     *	stores the value under the field.mId
     */

    public void setUserField (UserField field, String value)
    {
	// The table is created on first use, so getUserField returns null until a value has been set.
	if (mUserFields == null)
	{
	    mUserFields = new Hashtable();
	}
	
	mUserFields.put (new Integer (field.mId), value);
    }


    /**
     *	Adds a field to the BugEntry NOT to the BugStruct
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
     *	get the user field for this bug entry
     */
    public Object getUserField (int id)
    {
	if (mUserFields == null)
	{
	    return null;
	}
	
	return mUserFields.get (new Integer (id));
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
	// The record starts with a version tag and then gives one field per line. The description is
	// preceded by its length so that it may contain newlines; for example, description abc is
	// written as 3, a newline, then abc.
	String ret = "[\nv1.1\n" + mWho + "\n" + mWhen.getTime() + "\n" + mStatus + "\n" + mAssignedTo + "\n" + mDescription.length() + "\n" + mDescription + "\n";
	
	if (mUserFields != null  &&  mUserFields.size() > 0)
	{
	    ret += "USERFIELDS:\n";
	    ret += mUserFields.size() + "\n";
	    
	    Enumeration en = mUserFields.keys();
	    while (en.hasMoreElements())
	    {
		Object key = en.nextElement();

		String fieldId = key.toString();
		String val = (String) mUserFields.get (key);

		// Each value is written as key, length and then the value itself, in the table's
		// enumeration order.
		ret += fieldId + "\n" + val.length() + "\n" + val;
	    }
	    
	}
	
	return ret + "]\n";
    }    

}

/*
 * Holds one request's attributes: mCurrent for this request and mLongTerm for values kept across
 * requests. Lookups check mCurrent first.
 */
package com.other;

import java.util.Hashtable;
import java.util.Vector;

public class Request
{

	public Hashtable mCurrent=new Hashtable(), mLongTerm=new Hashtable();
	public String mSessionId="";
	/** The attributes as the client sent them, before a handler ran. */
	public Hashtable mSent=null;
	public Request()
	{
	}
	/**
	 * Returns the mCurrent value, else the mLongTerm one, else "". Values are cast to String.
	 */
	public String getAttribute(String aName)
	{
		if (mCurrent.containsKey(aName))
			return (String)mCurrent.get(aName);
		if (mLongTerm.containsKey(aName))
			return (String)mLongTerm.get(aName);
		return "";
	}
	/**
	 * A multi-valued parameter is kept as a Vector under "INTERNALV:" plus the name, and is
	 * consulted only when the plain name is in mCurrent. mLongTerm gives a single value, and an
	 * absent name gives null.
	 */
	public String[] getAttributes(String aName)
	{
		String[] s = null;
		if (mCurrent.containsKey(aName))
		{
			if (mCurrent.containsKey("INTERNALV:"+aName))
			{
				Vector v = (Vector)mCurrent.get("INTERNALV:"+aName);
				s = new String[v.size()];
				v.copyInto(s);
			}
			else
			{
				s = new String[1];
				s[0] = mCurrent.get(aName).toString();
			}
		}
		else
			if (mLongTerm.containsKey(aName))
			{
				s = new String[1];
				s[0] = mLongTerm.get(aName).toString();
			}
		return s;
	}
	public String toString()
	{
		return "Request: "+mSessionId+"\n\tCurrent"+mCurrent.toString()+"\n\tLongTerm"+mLongTerm.toString()+"\n";
	}
}

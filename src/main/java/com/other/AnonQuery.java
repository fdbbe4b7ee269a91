/*
 * Sets up an anonymous bug query. It first checks that anonymous querying is enabled, then builds
 * the set definition from the request parameters and narrows it with the restrictions named in the
 * anonymous settings. Finally it hands the request on to the anonymous main menu. The
 * SetDefinition stored in req.mLongTerm is the one AnonViewBug later reads, so its restriction
 * also governs which single bugs can be viewed.
 */
package com.other;

import java.util.Hashtable;
import java.util.Vector;

import unnamed.BugSortOrder;
import unnamed.PublicAccess;
import unnamed.RequestHandler;
import unnamed.SetDefinition;

public class AnonQuery implements RequestHandler, PublicAccess {


    /**
     *	Perform a query
     */
    public void process (Request req)
    {
	
	Hashtable settings = ConfigInfo.getInstance().getHashtable (ConfigInfo.ANON);
	
	// Any non-null value enables querying; only the absence of the key denies it.
	if (settings.get ("ENABLEBUGQUERY") == null)
	{
	    req.mCurrent.put ("page", "com.other.error");
	    req.mCurrent.put ("errorMessage", "No Permission");
	    return;
	}
	

	String userEmail = null;
	
	SetDefinition set = (SetDefinition) req.mLongTerm.get ("SetDefinition");
	if (set == null)
	{
	    set = new SetDefinition();
	    set.sortOrder = new BugSortOrder();
	    set.filter = new FilterStruct();
	    req.mLongTerm.put ("SetDefinition", set);
	}
	
	boolean hideClosed = set.filter.mHideClosed;
	
	// Create a new FilterStruct from the request parameters.
	FilterStruct filter = FilterStruct.populateFilterStruct (req);
	
	// Closed bugs are always included, whatever the request parameters asked for.
	filter.mHideClosed = false;
	
	// the anonymous users should NOT be restricted by what was in the filter before!
	
	set.filter = filter;

	
	String restriction = (String) settings.get ("QUERYRESTRICTION");

	// Only the two named modes touch the restriction; any other value leaves an existing
	// restriction as it was.
	if ( "emailAddressOnly".equals (restriction ))
	{
	    String email = (String) req.mCurrent.get("mFrom");
	    if (email == null  ||  email.indexOf ("@") < 0)
	    {
		req.mCurrent.put ("page", "com.other.error");
		req.mCurrent.put ("errorMessage", "No Permission");
		return;
	    }
	    
	    if (set.restriction == null)
	    {
		set.restriction = new FilterStruct();
	    }
	    
	    set.restriction.mEnteredBy = email;
	      
	}
	
	
	else if ( "allAnonOnly".equals (restriction ))
	{
	    if (set.restriction == null)
	    {
		set.restriction = new FilterStruct();
	    }
	    
	    // Fills the same mEnteredBy slot as the emailAddressOnly case, but with a bare @ instead
	    // of one address.
	    set.restriction.mEnteredBy = "@";
	}



	if (settings.get ("PROJECTLENGTH") != null)
	{
	    try
	    {
		// For example, PROJECTLENGTH "2" reads PROJECTLIST0 and PROJECTLIST1, and missing names
		// are skipped; a non-numeric count is printed and leaves the project restriction
		// unchanged.
		int cnt = Integer.parseInt ((String) settings.get ("PROJECTLENGTH"));
		
		Vector list = new Vector();
		
		for (int i=0; i < cnt; i++)
		{
		    String name = (String) settings.get ("PROJECTLIST" + i);
		    
		    if (name != null)
		    {
			list.addElement (name);
		    }
		}
	    
		if (set.restriction == null)
		{
		    set.restriction = new FilterStruct();
		}
		
		set.restriction.mProject = list;	    
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
	}


	req.mCurrent.put ("page", "com.other.AnonMainMenu");
    	HttpHandler.getInstance().processChain(req);


    }

}

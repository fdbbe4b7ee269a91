/*
 * Accepts a bug submitted by an anonymous user. It checks that anonymous entry is enabled and that
 * a plausible sender address was given, builds the bug from the request, and rejects it if any
 * configured mandatory field is empty. It then runs the SubmitBug handler and answers with either
 * a redirect or a confirmation template. Any exception along the way ends on the generic error
 * page.
 */
package com.other;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import unnamed.PublicAccess;
import unnamed.RequestHandler;

public class AnonSubmit implements RequestHandler, PublicAccess {


    /**
     *	Create a bug from the defaults and the parameters
     */
    public void process (Request req)
    {
	try
	{
	    Hashtable settings = ConfigInfo.getInstance().getHashtable (ConfigInfo.ANON);
	    
	    if (settings.get ("ENABLEBUGENTRY") == null)
	    {
		req.mCurrent.put ("page", "com.other.error");
		req.mCurrent.put ("errorMessage", "No Permission");
		return;
	    }
	    

	    String from = (String) req.mCurrent.get ("mFrom");

	    if (from == null || from.length() < 5  ||  from.indexOf ('@') < 1)
	    {
		req.mCurrent.put ("errorMessage", "Email address blank or invalid.");
		req.mCurrent.put ("page", "com.other.error");
		return;
	    }

	    // Stored as the login for the handlers chained below.
	    req.mCurrent.put ("login", from);

	    BugStruct newBug = new BugStruct();
	    newBug.mEnteredBy = from;
	    SubmitBug.populateBug (newBug, req, "Open", false);


	    if (settings.get ("MANDATORYLIST") != null)
	    {
		// The list holds whitespace-separated column numbers. A number with no entry in
		// MainMenu.mFieldTable is skipped, and a non-numeric token is printed and ignored.
		StringTokenizer tok = new StringTokenizer ((String) settings.get ("MANDATORYLIST"));
		
		Vector missing = new Vector();
		StringBuffer err = new StringBuffer ("");
		
		while (tok.hasMoreElements())
		{
		    String s = (String) tok.nextElement();
		    try
		    {
			// get the map entry for this (integer) columns
			Integer num = new Integer (s);
			Field f = (Field) MainMenu.mFieldTable.get (num);
			
			if (f == null)
			{
			    continue;
			}
			
			Object val = f.get (newBug);
			
			// Each empty field adds its title here, so all missing fields are reported together in
			// one message.
			if (val == null  ||  val.toString().length() == 0 )
			{
			    err.append (MainMenu.mTitleTable.get (num) + "<p>");
			}
		    }
		    catch (Exception ex)
		    {
			ex.printStackTrace();
		    }
		}
		
		if (err.length() > 0)
		{
		    req.mCurrent.put ("page", "com.other.error");
		    req.mCurrent.put ("errorMessage", "Missing mandatory fields: <p>" + err.toString());
		    return;
		}
	    }



	// Cleared so the chained SubmitBug step does not see these keys from the incoming request.
	req.mCurrent.remove ("BULK");
	req.mCurrent.remove ("ARCHIVE");
	req.mCurrent.remove ("mId");
	
	req.mCurrent.put ("page", "com.other.SubmitBug");
	HttpHandler.getInstance().processChain(req, true);


	// return the template specified in the config file.

	String url = (String) settings.get ("redirect");
	if (url != null  &&  url.length() >= 1)
	{
	    // Replaces the normal page with a raw 303 response that points at the configured URL.
	    req.mCurrent.put ("RAW", "HTTP/1.1 303\r\nLocation: " + url + "\r\n\r\n");
	}
	else
	{
	    req.mCurrent.put ("page", "com.other.AnonSubmitTemplate");
	}

	}
	catch (Exception e)
	{
	    e.printStackTrace();
	    req.mCurrent.put ("errorMessage", "Internal Error");
	    req.mCurrent.put ("page", "com.other.error");
	}

    }
}

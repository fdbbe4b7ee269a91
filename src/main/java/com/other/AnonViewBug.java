/*
 * Shows one bug to an anonymous user. Querying must be enabled and a set definition from an
 * earlier anonymous query must exist; the requested bug is then checked against that set's
 * restriction and rendered by the ViewBug handler. After that the page is switched back here, with
 * rows and history built only from the configured detail columns. Any failure, such as an unknown
 * or unparseable id, lands on an error page that names the escaped id.
 */
package com.other;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import unnamed.PublicAccess;
import unnamed.RequestHandler;
import unnamed.SetDefinition;

public class AnonViewBug implements RequestHandler, PublicAccess {


    /**
     * Maps the standard column numbers 1 to 19 to the substitution tag of the matching bug field;
     * that tag is placed into each row as its value.
     */
    public static Hashtable bugFieldLabels;
    static
    {
	bugFieldLabels = new Hashtable();

	bugFieldLabels.put (MainMenu.ID, "<SUB bs.mId>");
	bugFieldLabels.put (MainMenu.SUBJECT, "<SUB bs.mSubject>");
	bugFieldLabels.put (MainMenu.ASSIGNEDTO, "<SUB bs.mCurrentAssignedTo>");
	bugFieldLabels.put (MainMenu.MODIFIEDDATE, "<SUB bs.mCurrentModified>");
	bugFieldLabels.put (MainMenu.STATUS, "<SUB bs.mCurrentStatus>");
	bugFieldLabels.put (MainMenu.PRIORITY, "<SUB bs.mPriority>");
	bugFieldLabels.put (MainMenu.ENTEREDDATE, "<SUB bs.mDateEntered>");
	bugFieldLabels.put (MainMenu.ENTEREDBY, "<SUB bs.mEnteredBy>");
	bugFieldLabels.put (MainMenu.PROJECT, "<SUB bs.mProject>");
	bugFieldLabels.put (MainMenu.AREA, "<SUB bs.mArea>");
	bugFieldLabels.put (MainMenu.VERSION, "<SUB bs.mVersion>");
	bugFieldLabels.put (MainMenu.ENVIRONMENT, "<SUB bs.mEnvironment>");
	bugFieldLabels.put (MainMenu.REQUESTEDDUEDATE, "<SUB bs.mRequestedDueDate>");
	bugFieldLabels.put (MainMenu.ACTUALCOMPLETIONDATE, "<SUB bs.mActualCompletionDate>");
	bugFieldLabels.put (MainMenu.ESTIMATEDHOURS, "<SUB bs.mEstimatedHours>");
	bugFieldLabels.put (MainMenu.ACTUALHOURS, "<SUB bs.mActualHours>");
	bugFieldLabels.put (MainMenu.PERCENTCOMPLETE, "<SUB bs.mPercentComplete>");
	bugFieldLabels.put (MainMenu.PARENT, "<SUB bs.mParent>");
	bugFieldLabels.put (MainMenu.LASTMODIFIEDBY, "<SUB bs.mLastModifiedBy>");
    }




    /**
     *	Fill in the parts of the request set by the administration settings for a public user.
     */
    public void process (Request req)
    {
	
	Hashtable settings = ConfigInfo.getInstance().getHashtable (ConfigInfo.ANON);
	
	if (settings.get ("ENABLEBUGQUERY") == null)
	{
	    req.mCurrent.put ("page", "com.other.error");
	    req.mCurrent.put ("errorMessage", "No Permission");
	    return;
	}
	
	// Without a set no restriction can be applied, so viewing is refused rather than shown
	// unrestricted.
	SetDefinition set = (SetDefinition) req.mLongTerm.get ("SetDefinition");
	if (set == null)
	{
	    req.mCurrent.put ("page", "com.other.error");
	    req.mCurrent.put ("errorMessage", "<SUB sErrorNoPermission>");
	    return;
	}




	String detailList = (String) settings.get ("DETAILLIST");
	if (detailList == null)
	    detailList = "";

	String bugId = null;

	try
	{
	    bugId = req.getAttribute ("bugId");
	    BugStruct bug = BugManager.getBug (Long.parseLong (bugId));
	    
	    // restrict access to this id if no permission
	    FilterStruct restriction = set.restriction;
	    if (restriction != null)
	    {
		if (!restriction.bugPass (bug))
		{
		    req.mCurrent.put ("errorMessage", "<SUB sErrorNoPermission>");
		    req.mCurrent.put ("page", "com.other.error");
		    return;
		}
	    }
	    
	    req.mCurrent.put ("page", "com.other.ViewBug");
	    // The page is set back after ViewBug runs, so this handler's template, not ViewBug's, is
	    // the one selected.
	    HttpHandler.getInstance().processChain(req, true);
	    
	    
	    req.mCurrent.put("page", "com.other.AnonViewBug");
	    
	    // because we have already generated the template, and simply re-parsed direct here, we have to manually
	    // handle the fields which will come from &BUG%
	    
	    
	    StringBuffer contents = new StringBuffer ("");
	    
	    StringTokenizer tok = new StringTokenizer (detailList);
	    BugManager.getFieldTable();
	    
	    // Every listed number, whether a standard column or a user field, is collected here for
	    // the history table below.
	    Vector includeList = new Vector();
	    
	    
	    int[] oddRow = { 0 };
	    
	    
	    while (tok.hasMoreElements())
	    {
		Object elem = tok.nextElement();
		String s = elem.toString();
		
		// A non-numeric token throws here, and the catch below shows the error page.
		Integer num = new Integer (s);
		includeList.addElement (num);
		
		Object strFieldName = MainMenu.mTitleTable.get (num);
		
		// A number with a title is a standard column; any other number is taken as a user field id
		// plus 100, so 105 means user field 5.
		if (strFieldName != null)
		{
		    Object bugValue = bugFieldLabels.get (num);
		    contents.append ("<tr><td class=label>" + MainMenu.mTitleTable.get (num) + "</td><td class=in>" + bugValue + "</td></tr>\n");
		}
		else
		{
		    UserField field = BugManager.getField (num.intValue() - 100);
		    
		    if (field != null)
		    {
			// Reset so that each getRow call starts from 0, whatever the previous call left in the
			// shared array.
			oddRow[0] = 0;
			
			contents.append (field.getRow (bug.getUserField (field), true, oddRow, false));
			contents.append ("</tr>");
		    }
		}
	    }


	    req.mCurrent.put("contents", contents.toString());
	    
	    // for viewing the bug entries
	    
	    String hists = ModifyBug.bugHistoryTable (bug, false, includeList);
	    
	    req.mCurrent.put("bugHistory", hists);

	}
	catch (Exception e)
	{
	    e.printStackTrace();

	    // The id comes from the request, so it is escaped before it goes into the HTML message; a
	    // null id shows as the text null.
	    req.mCurrent.put ("errorMessage", "Cannot find bug: " + htmlEscape (bugId));
	    req.mCurrent.put ("page", "com.other.error");
	}
    }


    /**
     *	Encode text for display inside an HTML page.
     */
    private static String htmlEscape (String s)
    {
	// Null stays null, and a caller that concatenates it gets the text null.
	if (s == null)
	{
	    return null;
	}

	StringBuffer out = new StringBuffer (s.length());
	for (int i=0; i < s.length(); i++)
	{
	    char c = s.charAt (i);
	    // For example, 12<b> becomes 12&lt;b&gt;; every other character passes through unchanged.
	    switch (c)
	    {
		case '<': out.append ("&lt;"); break;
		case '>': out.append ("&gt;"); break;
		case '&': out.append ("&amp;"); break;
		case '"': out.append ("&quot;"); break;
		case '\'': out.append ("&#39;"); break;
		default: out.append (c);
	    }
	}
	return out.toString();
    }

}

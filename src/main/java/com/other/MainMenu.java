/*
 * Builds the HTML for a bug-list page: a sortable header, one row per bug, pager links and a
 * per-assignee status summary, all from shared static tables of column codes and titles. process
 * is the request entry point. It keeps the filter, sort order and paging offset in the request's
 * long-term map, then either forwards the request to another page or loads the bug list and stores
 * the finished table in the current map. The generate methods are static and only append strings,
 * with each overload filling defaults for the next. getFilterMenu separately builds the
 * saved-filter dropdown and stores it in the long-term map.
 */
package com.other;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.BugSortOrder;
import unnamed.RequestHandler;
import unnamed.SetDefinition;

public class MainMenu implements RequestHandler
{
	/**
	 * Column codes from 1 to 22 identify the built-in bug columns; any code of 100 or more names a
	 * user-defined field whose index is the code minus 100, so built-in codes must stay below 100.
	 */
	public static Integer ID                 = new Integer(1);
	public static Integer SUBJECT            = new Integer(2);
	public static Integer ASSIGNEDTO         = new Integer(3);
	public static Integer MODIFIEDDATE       = new Integer(4);
	public static Integer STATUS             = new Integer(5);
	public static Integer PRIORITY           = new Integer(6);
	public static Integer ENTEREDDATE        = new Integer(7);
	public static Integer ENTEREDBY          = new Integer(8);
	public static Integer PROJECT            = new Integer(9);
	public static Integer AREA               = new Integer(10);
	public static Integer VERSION            = new Integer(11);
	public static Integer ENVIRONMENT        = new Integer(12);
	public static Integer REQUESTEDDUEDATE   = new Integer(13);
	public static Integer ACTUALCOMPLETIONDATE = new Integer(14);
	public static Integer ESTIMATEDHOURS     = new Integer(15);
	public static Integer ACTUALHOURS        = new Integer(16);
	public static Integer PERCENTCOMPLETE    = new Integer(17);
	public static Integer PARENT             = new Integer(18);
	public static Integer LASTMODIFIEDBY     = new Integer(19);
	public static Integer FIRSTDESCRIPTION   = new Integer(20);
	public static Integer LASTDESCRIPTION    = new Integer(21);
	public static Integer DESCRIPTION        = new Integer(22);	
		
	/**
	 * Maps a column code to its header text, written as a <SUB ...> marker rather than literal
	 * text; FIRSTDESCRIPTION and LASTDESCRIPTION have no entry here.
	 */
	public static Hashtable mTitleTable = new Hashtable();
	/**
	 * Maps column codes to public fields of BugStruct looked up by reflection; it is filled once
	 * in the static block.
	 */
	public static Hashtable mFieldTable = new Hashtable();
	
	/**
	 * Reflected BugEntry fields shown as history columns, in an order that must match the five
	 * extra titles generateBugHeader emits when history is displayed.
	 */
	public static Vector mHistoryFieldList = new Vector();
	
	public static String grayBgColorAttr = " BGCOLOR=\"E0E0E0\"";
	/**
	 * Rows per page; the pager steps by this amount, so 250 bugs give pages starting at 1, 101 and
	 * 201.
	 */
	public static int displayLength = 100;
			
	static
	{
		mTitleTable.put(ID,                   "<SUB sColumnBugId>");
		mTitleTable.put(SUBJECT,              "<SUB sColumnSubject>");
		mTitleTable.put(ASSIGNEDTO,           "<SUB sColumnAssignedTo>");
		mTitleTable.put(MODIFIEDDATE,         "<SUB sColumnDateModified>");
		mTitleTable.put(STATUS,               "<SUB sColumnStatus>");
		mTitleTable.put(PRIORITY,             "<SUB sColumnPriority>");
		mTitleTable.put(ENTEREDDATE,          "<SUB sColumnDateEntered>");
		mTitleTable.put(ENTEREDBY,            "<SUB sColumnEnteredBy>");
		mTitleTable.put(PROJECT,              "<SUB sColumnProject>");
		mTitleTable.put(AREA,                 "<SUB sColumnArea>");
		mTitleTable.put(VERSION,              "<SUB sColumnVersion>");
		mTitleTable.put(ENVIRONMENT,          "<SUB sColumnEnvironment>");
		mTitleTable.put(REQUESTEDDUEDATE,     "<SUB sColumnRequestedDueDate>");
		mTitleTable.put(ACTUALCOMPLETIONDATE, "<SUB sColumnActualCompletionDate>");
		mTitleTable.put(ESTIMATEDHOURS,       "<SUB sColumnEstimatedHours>");
		mTitleTable.put(ACTUALHOURS,          "<SUB sColumnActualHours>");
		mTitleTable.put(PERCENTCOMPLETE,      "<SUB sColumnPercentComplete>");		
		mTitleTable.put(PARENT,               "<SUB sColumnParent>");		
		mTitleTable.put(LASTMODIFIEDBY,       "<SUB sColumnLastModifiedBy>");		
		mTitleTable.put(DESCRIPTION,   "<SUB sDescription>");		

		try
		{
			// getField throws as soon as one name is missing, so every entry after that point is
			// skipped and the failure is only printed.
			Class c = Class.forName("com.other.BugStruct");
			mFieldTable.put(ID,               c.getField("mId"));
			mFieldTable.put(SUBJECT,          c.getField("mSubject"));        
			mFieldTable.put(ASSIGNEDTO,       c.getField("mCurrentAssignedTo"));     
			mFieldTable.put(MODIFIEDDATE,     c.getField("mCurrentModified"));                  
			mFieldTable.put(STATUS,           c.getField("mCurrentStatus"));         
			mFieldTable.put(PRIORITY,         c.getField("mPriority"));                   
			mFieldTable.put(ENTEREDDATE,      c.getField("mDateEntered"));                
			mFieldTable.put(ENTEREDBY,        c.getField("mEnteredBy"));                   
			mFieldTable.put(PROJECT,          c.getField("mProject"));                  
			mFieldTable.put(AREA,             c.getField("mArea"));           
			mFieldTable.put(VERSION,          c.getField("mVersion"));        
			mFieldTable.put(ENVIRONMENT,      c.getField("mEnvironment"));            
			mFieldTable.put(REQUESTEDDUEDATE, c.getField("mRequestedDueDate"));         
			mFieldTable.put(ACTUALCOMPLETIONDATE, c.getField("mActualCompletionDate"));      
			mFieldTable.put(ESTIMATEDHOURS,   c.getField("mEstimatedHours"));       
			mFieldTable.put(ACTUALHOURS,      c.getField("mActualHours"));
			mFieldTable.put(PERCENTCOMPLETE,  c.getField("mPercentComplete"));
			mFieldTable.put(PARENT,           c.getField("mParent"));
			mFieldTable.put(LASTMODIFIEDBY,   c.getField("mLastModifiedBy"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
				
		try
		{
			Class c = Class.forName("com.other.BugEntry");
			mHistoryFieldList.addElement(c.getField("mWho"));        
			mHistoryFieldList.addElement(c.getField("mWhen"));       
			mHistoryFieldList.addElement(c.getField("mStatus"));        
			mHistoryFieldList.addElement(c.getField("mAssignedTo"));        
			mHistoryFieldList.addElement(c.getField("mDescription"));   
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
		
	}

	/**
	 * Replaces the five HTML-special characters with entities and copies all other characters
	 * unchanged, so "a<b" becomes "a&lt;b"; a null argument becomes the text "null" through
	 * String.valueOf.
	 */
	static String escapeHtml(Object o)
	{
		String s = String.valueOf(o);
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	static public boolean isReadOnly(Request rq)
	{
		boolean ret = false;
		
		String s = rq.getAttribute("READONLY");
		// Only the exact value "1" counts as read-only; an absent attribute or any other value
		// leaves the request writable.
		if (s != null && s.equals("1"))
			ret = true;
		
		return ret;
	}
	
	/**
	 * Produces one header cell, linked to SortBugs with the column code as sortType and forwardUrl
	 * as nextPage when forwardUrl is given; a null name is appended as the text "null".
	 */
	static public String getTitle(String name, int sortType, String forwardUrl, SetDefinition setDefinition)
	{
		BugSortOrder sortOrder = null;
		
		if (setDefinition != null)
		{
			sortOrder = setDefinition.sortOrder;
		}
		
		StringBuffer sb = new StringBuffer("<th NOWRAP>");
		if (forwardUrl != null)
		{
			sb.append("<A HREF=\"<SUB URLADD>&page=com.other.SortBugs&sortType=" + Integer.toString(sortType) + "&nextPage=" + forwardUrl + "\">");
		}
		if (null != sortOrder && sortType == sortOrder.getSortKey())
		{
			sb.append(name);
		}
		else
		{
			sb.append(name);
		}
		if (null != forwardUrl)
		{
			sb.append("</a>");
		}
		sb.append("</th>\n");
		
		return sb.toString();
	}	
	
	static public String generateBugRow(BugStruct bug, Vector fields, Hashtable priorityDescriptions, SimpleDateFormat dateFormat, int rowNum, boolean allowModify, boolean allowEdit)
	{
		return generateBugRow(bug, fields, priorityDescriptions, dateFormat, rowNum, allowModify, allowEdit, "com.other.ViewBug");
	}
				
	static public String generateBugRow(BugStruct bug, Vector fields, Hashtable priorityDescriptions, SimpleDateFormat dateFormat, int rowNum, boolean allowModify, boolean allowEdit, String linkToPage)
	{
		return generateBugRow(bug, fields, priorityDescriptions, dateFormat, rowNum, allowModify, allowEdit, linkToPage, false);
	}
	
	/**
	 * Row classes alternate between menurow1 and menurow2 by the parity of rowNum and also carry
	 * the bug's priority and status, so styles can target them. Cells come out in the order of the
	 * fields vector, which must match the order used for the header.
	 */
	static public String generateBugRow(BugStruct bug, Vector fields, Hashtable priorityDescriptions, SimpleDateFormat dateFormat, int rowNum, boolean allowModify, boolean allowEdit, String linkToPage, boolean displayHistory)
	{
		StringBuffer sb = new StringBuffer("");
			
		if (0 == rowNum % 2)
			sb.append("<tr class=\"menurow1 " + bug.mPriority + " " + bug.mCurrentStatus + "\">");
		else
			sb.append("<tr class=\"menurow2 " + bug.mPriority + " " + bug.mCurrentStatus + "\">");

		for (int i = 0; i < fields.size(); i++)
		{
			// Get the next field to add to the table.
			Integer fieldType = (Integer)fields.elementAt(i);

			if (fieldType.equals(ID))
			{
				sb.append("<td NOWRAP>");
				// The edit link needs allowEdit, and the bulk checkbox additionally needs
				// allowModify; generateBugTable passes the BULK flag as allowModify and the
				// not-read-only flag as allowEdit.
				if (allowEdit)
				{
					if (allowModify)
						sb.append("<INPUT NAME=\"bug" + bug.mId + "\" type=checkbox>");
					sb.append(" <A HREF=\"<SUB URLADD>&page=com.other.ModifyBug&bugId=" + bug.mId + "\"><SUB sEdit></a> | ");
				}
				sb.append("<A HREF=\"<SUB URLADD>&page=" + linkToPage + "&bugId=" + bug.mId + "\"> " + bug.mId + "</a></td>");
			}
			else if (fieldType.equals(SUBJECT))
			{
				sb.append("<td>" + escapeHtml(bug.mSubject) + "</td>");
			}
			else if (fieldType.equals(ASSIGNEDTO))
			{
				sb.append("<td>" + escapeHtml(bug.mCurrentAssignedTo) + "</td>");
			}
			else if (fieldType.equals(ENTEREDDATE))
			{
				// Entered and modified dates go to the formatter with no null check, unlike the
				// two optional dates below, which produce an empty cell when null.
				sb.append("<td NOWRAP>" + dateFormat.format(bug.mDateEntered) + "</td>");
			}
			else if (fieldType.equals(ENTEREDBY))
			{
				sb.append("<td>" + escapeHtml(bug.mEnteredBy) + "</td>");
			}
			else if (fieldType.equals(PROJECT))
			{
				sb.append("<td>" + bug.mProject + "</td>");
			}
			else if (fieldType.equals(AREA))
			{
				sb.append("<td>" + bug.mArea + "</td>");			
			}
			else if (fieldType.equals(VERSION))
			{
				sb.append("<td>" + bug.mVersion + "</td>");			
			}
			else if (fieldType.equals(ENVIRONMENT))
			{
				sb.append("<td>" + bug.mEnvironment + "</td>");			
			}
			else if (fieldType.equals(MODIFIEDDATE))
			{
				sb.append("<td NOWRAP>" + dateFormat.format(bug.mCurrentModified) + "</td>");
			}
			else if (fieldType.equals(STATUS))
			{
				sb.append("<td NOWRAP>" + bug.mCurrentStatus + "</td>");	
			}
			else if (fieldType.equals(PRIORITY))
			{
				// Priority text comes from the table keyed by the priority number as a string, so
				// priority 2 looks up "2"; a missing key prints "null".
				sb.append("<td NOWRAP>" + priorityDescriptions.get(Integer.toString(bug.mPriority)) + "</td>");
			}
			else if (fieldType.equals(REQUESTEDDUEDATE))
			{
				if (bug.mRequestedDueDate != null)
					sb.append("<td NOWRAP>" + dateFormat.format(bug.mRequestedDueDate) + "</td>");
				else sb.append("<td></td>");
			}
			else if (fieldType.equals(ACTUALCOMPLETIONDATE))
			{
				if (bug.mActualCompletionDate != null)
					sb.append("<td NOWRAP>" + dateFormat.format(bug.mActualCompletionDate) + "</td>");
				else sb.append("<td></td>");				
			}	
			else if (fieldType.equals(ESTIMATEDHOURS))
			{
				sb.append("<td>" + bug.mEstimatedHours + "</td>");			
			}
			else if (fieldType.equals(ACTUALHOURS))
			{
				sb.append("<td>" + bug.mActualHours + "</td>");			
			}
			else if (fieldType.equals(PERCENTCOMPLETE))
			{
				sb.append("<td>" + bug.mPercentComplete + "</td>");			
			}
			else if (fieldType.equals(PARENT))
			{
				sb.append("<td>" + bug.mParent + "</td>");			
			}
			else if (fieldType.equals(LASTMODIFIEDBY))
			{
				sb.append("<td>" + escapeHtml(bug.mLastModifiedBy) + "</td>");			
			}
			else
			{
				// Any code that matches no built-in column falls through here, and the user-field
				// index is the code minus 100, so code 103 reads user field 3; a null value gives
				// a non-breaking-space cell.
				Object o = bug.getUserField(fieldType.intValue() - 100);
				if (o != null)
					sb.append("<td>" + escapeHtml(o) + "</td>");			
				else
					sb.append("<td>&nbsp;</td>");			
			}
		}
		
		if (displayHistory)
		{
			try
			{
				// load history
				BugStruct fullBug = BugManager.load(bug.mId);
				for (int i = 0; i < mHistoryFieldList.size(); i++)
				{
					Field cur = (Field)mHistoryFieldList.elementAt(i);
					String fieldWrap;
					// The last history column, the description, gets a fixed width of 250, while
					// the others only refuse to wrap.
					if (i == mHistoryFieldList.size()-1)
					{
						fieldWrap = "nowrap width=250";
					}
					else
					{
						fieldWrap = "nowrap";
					}
					
					sb.append("<td " + fieldWrap + ">");
					for (int j = 0; j < fullBug.mBugHistory.size(); j++)
					{
						if (j > 0)
						{
							sb.append("<br>\n");
						}
						BugEntry cbe = (BugEntry)fullBug.mBugHistory.elementAt(j);
						Object value = cur.get(cbe);
						sb.append("[" + (j+1) + "]" + ModifyBug.fixDescription(value.toString()));
					}
					sb.append("</td>");
				}				
			
			}
			catch(Exception e)
			{
				// Any failure while loading or reading history is printed, and the row is still
				// closed below.
				e.printStackTrace();
			}
		}
		
		sb.append("</tr>\n");
		
		return sb.toString();
	}
	
	static public String generateBugHeader(Vector fields, String forwardPage, SetDefinition setDefinition)
	{
		return generateBugHeader(fields, forwardPage, setDefinition, false);
	}
	
	static public String generateBugHeader(Vector fields, String forwardPage, SetDefinition setDefinition, boolean displayHistory)
	{
		StringBuffer sb = new StringBuffer("");
		sb.append("<tr class=menuheader>\n");

		for (int i = 0; i < fields.size(); i++)
		{
			// Get the next field to add to the table.
			Integer fieldType = (Integer)fields.elementAt(i);

			// We parse the field here in order to get the friendly string to be
			// displayed to the user.
			String fieldName = null;
			// Codes below 100 take their title from mTitleTable. Higher codes ask BugManager for
			// user field code minus 100, and the title stays null when no such field exists.
			if (fieldType.intValue() < 100)
			{
				fieldName = (String)mTitleTable.get(fieldType);
			}
			else
			{
				UserField floc = BugManager.getField(fieldType.intValue() - 100);
				if (floc != null)
				{
					fieldName = floc.mName;
				}
			}
			sb.append(getTitle(fieldName, fieldType.intValue(), forwardPage, setDefinition));
		}
		
		if (displayHistory)
		{
			// Passing sort type 0 still produces sort links for these history titles. Their order
			// of entered-by, entered date, status, assigned-to and description follows
			// mHistoryFieldList.
			sb.append(getTitle((String)mTitleTable.get(ENTEREDBY), 0, forwardPage, setDefinition));
			sb.append(getTitle((String)mTitleTable.get(ENTEREDDATE), 0, forwardPage, setDefinition));
			sb.append(getTitle((String)mTitleTable.get(STATUS), 0, forwardPage, setDefinition));
			sb.append(getTitle((String)mTitleTable.get(ASSIGNEDTO), 0, forwardPage, setDefinition));
			sb.append(getTitle((String)mTitleTable.get(DESCRIPTION), 0, forwardPage, setDefinition));
		}
		
		sb.append("</tr>\n");
		
		return sb.toString();		
	}
	
	static public String generateBugTable(Vector bugList, String forwardPage, Request rq)
	{
		return generateBugTable(bugList, forwardPage, rq, "com.other.ViewBug", true);
	}
	
	/**
	 * Reads the configured short date pattern and formats the current date once, so a missing or
	 * malformed pattern throws here. In that case the error is printed and "MMM dd yyyy" is used
	 * instead.
	 */
	static public SimpleDateFormat getShortDateFormat()
	{
		SimpleDateFormat sdf = null;
		try
		{
			Hashtable ht = ConfigInfo.getInstance().getHashtable(ConfigInfo.STRINGS);
			String shortDateFormat = (String) ht.get("sShortDateFormat"); 
			sdf = new SimpleDateFormat(shortDateFormat);
			sdf.format(new Date());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			sdf = new SimpleDateFormat("MMM dd yyyy");
		}
		
		return sdf;
	}	
	
	static public String generateBugTable(Vector bugList, String forwardPage, Request rq, String linkToPage, boolean displayFilter)
	{
		return generateBugTable(bugList, forwardPage, rq, linkToPage, displayFilter, true);
	}
	
	/**
	 * The whole list is walked to compute the summary totals, but rows are generated only for the
	 * current page between offset and end.
	 */
	static public String generateBugTable(Vector bugList, String forwardPage, Request rq, String linkToPage, boolean displayFilter, boolean displaySummary)
	{
		// The priority descriptions table comes from configuration and is passed to each row for
		// the priority column.
		Hashtable height = ConfigInfo.getInstance().getHashtable(ConfigInfo.PRIORITY);
		SimpleDateFormat sdf = getShortDateFormat();
		// The font size is a percentage applied to every table cell; a profile's size overrides
		// the default 100, and any error reading the profile is ignored.
		int fontSize = 100;
		
		SetDefinition setDefinition = (SetDefinition)rq.mLongTerm.get("SetDefinition");
		UserProfile userProfile = null;
		try
		{
			userProfile = (UserProfile)rq.mLongTerm.get("userProfile");
			if (userProfile != null)
				fontSize = userProfile.mSize;
		}
		catch(Exception e) {}                
		
		// Allow the user to do bulk modification to bugs
		boolean allowBulk = false;
		if (rq.mCurrent.get("BULK") != null)
		{
			allowBulk = true;
		}
		
		int i = 0, offset = 0, max = bugList.size();
		// Get the offset from long term variables.
		String s = (String)rq.mLongTerm.get("OFFSET");
		// The offset saved by process is parsed here; a missing or non-numeric value leaves it at
		// 0.
		try {offset = Integer.parseInt(s);} catch(Exception e) {}
		
		// Check for bounds
		if (offset >= max) offset = max - displayLength;
		if (offset < 0) offset = 0;

		// Calculate end index
		int end = Math.min(offset + displayLength, max);
		
		// The filter text is computed before the table starts, so a SetDefinition must already be
		// in the long-term map, as process ensures.
		String filterMessage = setDefinition.filter.toHtmlString();
		
		StringBuffer sb = new StringBuffer("<STYLE TYPE=\"text/css\">TD {font-size:" + fontSize + "%;}</STYLE>\n");
		if (displayFilter)
		{
			sb.append(filterMessage);
			sb.append("<br>\n");
		}
		
		sb.append("<table align=left><tr><td>\n");
		// Add the pager links first, so the user can page through the filtered table.
		if (offset > 0)
		{
		    // Links to earlier pages step from 0 by displayLength up to the current offset. With
		    // offset 100, the page shows a "1-" link, then "101-200 of 250" in bold, then a "201-"
		    // link from the loop below.
		    for(i = 0; i < offset; i += displayLength)
			{
		        sb.append(" <A HREF=\"<SUB URLADD>&page=com.other.MainMenu&offset=" + i + "\">");
		        sb.append(i+1);
				sb.append("-</a>");
		    }
		}
		sb.append("<b>");
		sb.append(offset + 1);
		sb.append("-");
		sb.append(end);
		sb.append(" of ");
		sb.append(bugList.size());
		sb.append("</b> \n");
		if (end < max)
		{
		    for (i = offset + displayLength; i < max; i += displayLength)
			{
		        sb.append(" <A HREF=\"<SUB URLADD>&page=com.other.MainMenu&offset=" + i + "\">");
		        sb.append(i+1);
				sb.append("-</a>");
		    }
		}
		
		sb.append("</td></tr></table>\n");
		
		if (displayFilter)
		{
			sb.append("<table align=right><tr><td>\n");
			sb.append("<A HREF=\"<SUB URLADD>&page=com.other.EditColumn\"><SUB sCustomizeColumns>...</a>");
			sb.append("</td></tr></table>\n");
		}
		
		sb.append("<br><A NAME=\"top\">&nbsp;</A>\n<center><table class=menu>\n");
			
		String sortUrl = "<A HREF=\"<SUB URLADD>&page=com.other.SortBugs&sortType=";
		Vector fields = null; 
		UserProfile profile = (UserProfile) rq.mLongTerm.get("userProfile");
		// The column list is taken from the user profile first, then from the session's "Menu"
		// entry. Failing both, the six default columns are built and saved to the session, so
		// later calls reuse that same vector.
		if (null != profile)
		{
			fields = profile.mMenu;
		} 
		if (null == fields)
		{
			fields = (Vector)rq.mLongTerm.get("Menu");
		}
		if (fields == null)
		{
			fields = new Vector();
			// load default fields
			fields.addElement(ID);
			fields.addElement(SUBJECT);
			fields.addElement(ASSIGNEDTO);
			fields.addElement(MODIFIEDDATE);
			fields.addElement(STATUS);
			fields.addElement(PRIORITY);
			// store to session
			rq.mLongTerm.put("Menu", fields);
		}
		
		// Generate the table header		
		sb.append(generateBugHeader(fields, forwardPage, setDefinition));
		
		Hashtable assigneeTotals = new Hashtable();
		Hashtable statusTotals = new Hashtable();
		// if user has modify permission then allow it
		boolean allowModify = !isReadOnly(rq);
		
		for(i = 0; i < bugList.size(); i++)
		{
			BugStruct bug = (BugStruct)bugList.elementAt(i);

			if (i >= offset && i < end)
			{
				// The row index i, not the position on the page, drives the row-colour parity.
				sb.append(generateBugRow(bug, fields, height, sdf, i, allowBulk, allowModify, linkToPage));
			}
			
			// Hashtable rejects null keys, so every bug needs a non-null status and assignee for
			// these totals. statusTotals counts bugs per status; assigneeTotals holds, for each
			// assignee, a table of counts per status.
			Integer itot = (Integer)statusTotals.get(bug.mCurrentStatus);
			if (itot == null)
				statusTotals.put(bug.mCurrentStatus, new Integer(1));
			else
			{
				statusTotals.put(bug.mCurrentStatus, new Integer(itot.intValue() + 1));
			}
			
			if (assigneeTotals.get(bug.mCurrentAssignedTo) != null)
			{
				Hashtable assignedTo = (Hashtable)assigneeTotals.get(bug.mCurrentAssignedTo);
				Integer count = (Integer)assignedTo.get(bug.mCurrentStatus);
				if (count == null)
					assignedTo.put(bug.mCurrentStatus, new Integer(1));
				else
					assignedTo.put(bug.mCurrentStatus, new Integer(count.intValue() + 1));
			}				
			else
			{
				Hashtable assignedTo = new Hashtable();
				assignedTo.put(bug.mCurrentStatus, new Integer(1));			
				assigneeTotals.put(bug.mCurrentAssignedTo, assignedTo);			
			}
		}

		sb.append("</table></center>\n");
		sb.append("<BR>");
		
		if (displaySummary)
		{
			sb.append("<center><font size=+1><b><SUB sSummary>:</b></font><br>\n");
			sb.append("<table class=summary>\n");
			sb.append("<tr class=summaryheader><td>&nbsp;</td>");
			
			// Status columns follow the enumeration order of statusTotals. Each assignee row
			// enumerates the same unchanged table again, so its cells line up with these headings.
			Enumeration keys = statusTotals.keys();
			while (keys.hasMoreElements())
			{
				String status = (String)keys.nextElement();
				sb.append("<th><u>" + status + "</u></th>");
			}
			
			sb.append("<th><u><SUB sTotal></u></th></tr>\n");

			i = 0;
			keys = assigneeTotals.keys();
			while(keys.hasMoreElements())
			{
				String assignedTo = (String)keys.nextElement();
				Hashtable ht = (Hashtable)assigneeTotals.get(assignedTo);
				if (0 == i % 2)
					sb.append("<tr class=summaryrow1>");
				else
					sb.append("<tr class=summaryrow2>");
				
				sb.append("<th align=left>" + escapeHtml(assignedTo) + "</th>");
				
				// A status the assignee has no bugs in shows 0, and the row total adds only the
				// counts present; with 2 open and 1 closed the row shows 2, 1 and 3.
				int totaltot = 0;
				Enumeration statusKeys = statusTotals.keys();
				while (statusKeys.hasMoreElements())
				{
					String status = (String)statusKeys.nextElement();
					Integer count = (Integer)ht.get(status);
					if (count == null)
						sb.append("<td align=center>0</td>");
					else
					{
						sb.append("<td align=center>" + count + "</td>");
						totaltot += count.intValue();					
					}
				}
				sb.append("<td align=center><b>" + totaltot + "</b></td></tr>\n");
				
				i++;
			}
				
			// The total row continues the colour alternation: after three assignee rows i is 3, so
			// it uses summaryrow2.
			if (0 == i % 2)
				sb.append("<tr class=summaryrow1>");
			else
				sb.append("<tr class=summaryrow2>");
				
			int totaltot = 0;
			sb.append("<th><SUB sTotal>:</th>");
			Enumeration statusKeys = statusTotals.keys();
			while (statusKeys.hasMoreElements())
			{
				String status = (String)statusKeys.nextElement();
				Integer count = (Integer)statusTotals.get(status);
				sb.append("<td align=center><b>" + count + "</b></td>");
				totaltot += count.intValue();					
			}
			sb.append("<td align=center><b>" + totaltot + "</b></td></tr>\n");
							
			sb.append("</table></center><BR>\n");
		}
		sb.append("<A HREF=\"#top\"><img src=\"com/other/up_black.gif\" border=0></a><BR>"); 

		return sb.toString();
	}
	
	/**
	 * The set definition is created on the first request with a fresh sort order and filter, and
	 * copies any SECFILTER from the session. Stored in the long-term map, it keeps filter and sort
	 * state across requests.
	 */
	public void process(Request rq)
	{
		SetDefinition setDefinition = (SetDefinition)rq.mLongTerm.get("SetDefinition");
		if (setDefinition == null)
		{
			// create new set definition
			setDefinition = new SetDefinition();
			setDefinition.sortOrder = new BugSortOrder();
			setDefinition.filter = new FilterStruct();
			
			if (rq.mLongTerm.get("SECFILTER") != null)
			{
				setDefinition.secFilter = (FilterStruct)rq.mLongTerm.get("SECFILTER");
			}			
			
			rq.mLongTerm.put("SetDefinition", setDefinition);
		}
		
		Object action = rq.mCurrent.get("action");
		// clearFilter replaces only the filter; the sort order and security filter stay.
		if (action != null && action.equals("clearFilter"))
		{
			setDefinition.filter = new FilterStruct();
		}
		
		String tmp = (String)rq.mCurrent.get("offset");
		// A request offset is saved in the session because generateBugTable reads the offset only
		// from there.
		if (tmp != null)
			rq.mLongTerm.put("OFFSET", tmp);
		
		Object toggleClosed = rq.mCurrent.get("toggleClosed");
		// Because of the short-circuit &&, toggleClosed() on the filter runs only when the request
		// carries a toggleClosed parameter; its result is not used.
		if (null != toggleClosed && setDefinition.filter.toggleClosed())
		{
		}
		
		String forwardPage = (String)rq.mCurrent.get("forwardPage");
		// A non-empty forwardPage rewrites the page name and passes the request back through the
		// handler chain, so no bug table is built on this path.
		if (forwardPage != null && forwardPage.length() > 0)
		{
			rq.mCurrent.put("page", forwardPage);
			HttpHandler.getInstance().processChain(rq);
		}
		else
		{
			Vector bugList = BugManager.getBugList(setDefinition, rq);
			
			// The filter message and the finished table go into the current map under
			// filterMessage and BUGTABLE.
			rq.mCurrent.put("filterMessage", setDefinition.filter.toHtmlString());
			rq.mCurrent.put("BUGTABLE", generateBugTable(bugList, "com.other.MainMenu", rq));
		}
	}

	/**
	 * Needs a userProfile in the long-term map, since its login id selects the user's own filters.
	 * Those are listed first, followed by system filters marked with a leading "* ", and the
	 * finished dropdown is stored under filterMenu.
	 */
	static public void getFilterMenu(Request rq)
	{
		Vector filters = BugManager.getFiltersForUser(
			((UserProfile)rq.mLongTerm.get("userProfile")).mLoginId);
			
		StringBuffer sb = new StringBuffer("<select name=\"fs\" onchange=\"changeFilter(this.form.fs);\">");
		sb.append("<option value=\"nothing\">&nbsp;");
		for (int i = 0; i < filters.size(); i++)
		{
			FilterStruct fs = (FilterStruct)filters.elementAt(i);
			sb.append("<option value=\"" + fs.mFilterId + "\">" + escapeHtml(fs.mFilterName));
		}
		filters = BugManager.getSystemFilters();
		for (int i = 0; i < filters.size(); i++)
		{
			FilterStruct fs = (FilterStruct)filters.elementAt(i);
			String filterName = escapeHtml(fs.mFilterName);
			// find macros to replace
			int foundPos;
			// Escaping leaves letters and underscores alone, so the CURRENT_USER macro still
			// matches after escapeHtml. The loop stops because the inserted <SUB login> marker
			// never contains the macro, and "Bugs for CURRENT_USER" becomes "Bugs for <SUB
			// login>".
			while ( (foundPos = filterName.indexOf("CURRENT_USER")) >= 0)
			{
				filterName = filterName.substring(0, foundPos) + "<SUB login>" + filterName.substring(foundPos + "CURRENT_USER".length());
			}
			sb.append("<option value=\"" + fs.mFilterId + "\">* " + filterName);
		}
		
		sb.append("</select>" +
			"<input type=\"image\" src=\"com/other/left_black.gif\" border=0 name=\"run\" alt=\"<SUB sRunFilter>\" onclick=\"return changeFilter(this.form.fs);\">");
		
		rq.mLongTerm.put("filterMenu", sb.toString());
	}
}

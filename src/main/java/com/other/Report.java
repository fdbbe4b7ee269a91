/*
 * Builds a grouped bug report into BUGTABLE. It copies the session's set definition, picks columns
 * from numbered request parameters or the user's menu, and takes up to four heading columns that
 * are removed from the row columns and sorted first. Rows come from BugManager.getBugList, and
 * whenever a heading value changes a header div is printed; at the deepest level a new table with
 * its header row is also opened. Any failure switches to the error page.
 */
package com.other;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.RequestHandler;
import unnamed.SetDefinition;

public class Report implements RequestHandler
{

	/**
	 * Indexed by column number, with entry 0 blank, so headings use the number directly.
	 */
	static public String[] columnHeaders = {
		"",
		"<SUB sColumnBugId>",
		"<SUB sColumnSubject>",
		"<SUB sColumnAssignedTo>",
		"<SUB sColumnDateModified>",
		"<SUB sColumnStatus>",
		"<SUB sColumnPriority>",
		"<SUB sColumnDateEntered>",
		"<SUB sColumnEnteredBy>",
		"<SUB sColumnProject>",
		"<SUB sColumnArea>",
		"<SUB sColumnVersion>",
		"<SUB sColumnEnvironment>",
		"<SUB sColumnRequestedDueDate>",
		"<SUB sColumnActualCompletionDate>",
		"<SUB sColumnEstimatedHours>",
		"<SUB sColumnActualHours>",
		"<SUB sColumnPercentComplete>",
		"<SUB sColumnParent>",
		"<SUB sColumnLastModifiedBy>"};
	/**
	 * Zeroes hours, minutes and seconds in local time but leaves milliseconds.
	 */
	static private void clearTime(Date aDate)
	{
		aDate.setHours(0);
		aDate.setMinutes(0);
		aDate.setSeconds(0);
	}
	/**
	 * Returns true unless both are Dates on the same calendar day. The 1000 ms tolerance absorbs
	 * the milliseconds clearTime keeps: 10:15:30.250 and 18:02:11.900 on one day leave 250 and 900
	 * ms, a gap of 650, so they count as equal.
	 */
	static private boolean datesDiffer(Object left, Object right)
	{
		if (left == null || right == null || !(left instanceof Date) || !(right instanceof Date))
			return true;
		Date d1 = new Date(((Date)left).getTime());
		Date d2 = new Date(((Date)right).getTime());
		clearTime(d1);
		clearTime(d2);
		return Math.abs(d1.getTime() - d2.getTime()) >= 1000;
	}
	
	public void process(Request aRequest)
	{
		try
		{
			SetDefinition set = (SetDefinition)aRequest.mLongTerm.get("SetDefinition");
			if (set != null)
			{
				FilterStruct filter = set.filter;
				if (filter != null)
					aRequest.mCurrent.put("filterString", filter.toHtmlString("NOLINK"));
			}
			// The clone keeps the sort keys set below from changing the session's set definition.
			set = set == null ? new SetDefinition() : (SetDefinition)set.clone();
			boolean showHistory = false;
			String hist = (String)aRequest.mCurrent.get("history");
			if ("on".equalsIgnoreCase(hist))
				showHistory = true;
			StringBuffer buffer = new StringBuffer();
			buffer.append("");
			SimpleDateFormat sdf = MainMenu.getShortDateFormat();
			Hashtable priorityHash = ConfigInfo.getInstance().getHashtable(ConfigInfo.PRIORITY);
			UserProfile profile = (UserProfile)aRequest.mLongTerm.get("userProfile");
			Vector cols = profile.mMenu;
			Vector paramCols = new Vector();
			// Any parameter named "0" through "199" selects that column. If at least one is
			// present, these replace the profile's menu columns.
			for (int x = 0; x < 200; x++)
			{
				if (aRequest.mCurrent.get(""+x) != null)
				{
					paramCols.addElement(new Integer(x));
				}
			}
			if (paramCols.size() > 0)
				cols = paramCols;
			// Cloned so removing heading columns does not alter the profile's vector.
			cols = (Vector)cols.clone();
			Integer col;
			Vector headingCols = new Vector();
			StringBuffer names=null;
			for (int x=1;x<5;x++)
			{
				try
				{
					// Missing or non-numeric headingN values throw and are ignored. A column used
					// as a heading is removed from the row columns, and a positive one adds its
					// label to the report title.
					col=new Integer((String)aRequest.mCurrent.get("heading"+x));
					cols.removeElement(col);
					if (col.intValue()>0)
					{
						headingCols.addElement(col);
						if (names==null)
							names=new StringBuffer(""+columnHeaders[col.intValue()]);
						else
							names.append(" / "+columnHeaders[col.intValue()]);
					}
				}
				catch (Exception e) {};
			}
			if (names!=null)
				aRequest.mCurrent.put("reportHeaders",names.toString());
			else
				aRequest.mCurrent.put("reportHeaders","Reports");
			int headingCount = headingCols.size();
			Field[] headingFields=null;
			int[] headingFieldsCustom=null;
			Object[] headingCurrent = null;
			Object[] headingLast=null;
			Field priorityField = (Field)MainMenu.mFieldTable.get(MainMenu.PRIORITY);
			headingFields=new Field[headingCount];
			headingFieldsCustom=new int[headingCount];
			headingCurrent=new Object[headingCount];
			headingLast=new Object[headingCount];
			for (int x=0;x<headingCount;x++)
			{
				// mFieldTable maps a column number to a BugStruct field read by reflection. A null
				// entry marks a custom column, whose number is kept instead.
				headingFields[x]=(Field)MainMenu.mFieldTable.get(headingCols.elementAt(x));
				if (headingFields[x]==null)
					headingFieldsCustom[x]=((Integer)headingCols.elementAt(x)).intValue();
				headingLast[x]=null;
			}
			
			String field;
			// Sort keys are applied from sort5 down to sort0, then the headings from last to
			// first, so heading1 is the last key set.
			for (int x=5;x>=0;x--)
			{
				try
				{
					field=(String)aRequest.mCurrent.get("sort"+x);
					col=new Integer(field);
					if (col.intValue()>0)
					{
						set.sortOrder.setSortKey(col.intValue());
					}
				}
				catch (Exception e) {};
			}
			
			for (int x=headingCols.size()-1;x>=0;x--)
			{
				col=(Integer)headingCols.elementAt(x);
				set.sortOrder.setSortKey(col.intValue());
			}
			Vector v = BugManager.getBugList(set, aRequest);
			int count=0;
			// without headings all rows stand in one table
			if (headingCount == 0)
			{
				buffer.append("<table class=reports>");
				buffer.append(MainMenu.generateBugHeader(cols, null, set, showHistory));
			}
			for (int y = 0; y < v.size(); y++)
			{
				BugStruct bug = (BugStruct)v.elementAt(y);
				for (int x=0;x<headingCount;x++)
				{
					if (headingFields[x]==null)
					{
						// custom field columns are numbered from 100
						Object tmp = bug.getUserField(headingFieldsCustom[x]-100);
						if (tmp!=null)
							headingCurrent[x] = tmp.toString();
						else
							headingCurrent[x]="";
					}
					else if (headingFields[x].equals(priorityField))
					{
						// Priority headings show the configured label for the stored number, not
						// the number itself.
						String priority = headingFields[x].get(bug)+"";
						headingCurrent[x]=priorityHash.get(priority);
					}
					else
						headingCurrent[x]=headingFields[x].get(bug);
					// Missing values become "" so the equals check below never sees null.
					if (headingCurrent[x]==null)
						headingCurrent[x]="";
				}

				for (int x=0;x<headingCount;x++)
				{
					// A level changes when its value differs and, for dates, falls on another day.
					// Non-Date values rely on equals alone, because datesDiffer returns true for
					// them.
					if (!headingCurrent[x].equals(headingLast[x])&&datesDiffer(headingCurrent[x], headingLast[x]))
					{
						// Closes the open table once per change. Deeper levels were reset to null,
						// so with headings status then priority, a new status closes the table at
						// level 0, and level 1 then reprints without closing again.
						if (y!=0&&headingLast[x]!=null)
							buffer.append("</table>");

						headingLast[x]=headingCurrent[x];
						for (int z=x+1;z<headingCount;z++)
							headingLast[z]=null;
						if (headingCurrent[x] instanceof Date)
							buffer.append("<DIV class=reportheader"+(x+1)+">"+sdf.format(headingCurrent[x])+"</DIV>\n");
						else
							buffer.append("<DIV class=reportheader"+(x+1)+">"+MainMenu.escapeHtml(headingCurrent[x])+"</DIV>\n");
						// Only the deepest heading opens a table, and count restarts so row
						// striping begins anew under each header.
						if (x==headingCount-1)
						{
							buffer.append("<table class=reports>");
							buffer.append(MainMenu.generateBugHeader(cols, null, set, showHistory));
						}
						count=0;
					}

				}

				buffer.append(MainMenu.generateBugRow(bug, cols, priorityHash, sdf, count++, false, false, "com.other.ViewBug", showHistory));
			}
			// Closes the last table still open.
			buffer.append("</table>");
			aRequest.mCurrent.put("BUGTABLE", buffer.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			aRequest.mCurrent.put("page", "com.other.Error");
			aRequest.mCurrent.put("errorMessage", "Error: the report could not be built.  Please review logs.");
		}
	}
}

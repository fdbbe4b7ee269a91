/*
 * Imports bugs from a file the admin uploaded. process parses the file into rows through the
 * inherited parseFile. importRows then copies each data row into the request, keyed by its header
 * cell, and importBug reads those cells back by each column's display title to fill a new
 * BugStruct, which is stored. Rows share info.mCurrent, so each row overwrites the previous row's
 * cells. The log buffer collects per-row warnings and errors and becomes the confirmString shown
 * to the user, with a summary put at the front.
 */
package com.other;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.RequestHandler;

public class ImportConfirm extends ImportCheck implements RequestHandler
{
	/**
	 * Title of the column importBug read most recently; when a number fails to parse, importRows
	 * names this column in the error line.
	 */
	public String columnName = "";
	/**
	 * Created fresh by process; importRows and importBug append HTML lines to it, and it ends up
	 * as the confirmString.
	 */
	public StringBuffer log;
	
	/**
	 * Only the column whose header equals the substituted sColumnPriority string is changed: every
	 * non-digit is dropped, so "P2 high" becomes "2". A cell with no digits becomes empty, which
	 * later makes Integer.parseInt fail for that row.
	 */
	public String sanitizeColumn(String key, String field)
	{
		String sub = com.other.HttpHandler.subst("<SUB sColumnPriority>",null,com.other.ConfigInfo.getInstance().getHashtable(com.other.ConfigInfo.STRINGS));
		if (key.equals(sub))
		{
			String ret = "";
			for (int x=0; x < field.length(); x++)
			{
				char c = field.charAt(x);
				if (Character.isDigit(c))
				{
					ret = ret + c;
				}
			}
			return ret;
		}
		return field;
	}
	
	/**
	 * Resolves a column constant to the header text the import file must use, by fetching its
	 * template from MainMenu.mTitleTable and substituting the STRINGS table into it.
	 */
	public static String getColumnTitle(Request info, Integer column)
	{
		Hashtable strings=com.other.ConfigInfo.getInstance().getHashtable(com.other.ConfigInfo.STRINGS);
		String theValue = (String)MainMenu.mTitleTable.get(column);
		theValue = com.other.HttpHandler.subst(theValue,null,strings);
		return theValue;
	}
	
	/**
	 * Fills bug from the current row's cells. An id above zero is kept, with a warning when a bug
	 * with that id already exists; otherwise the id stays at the BugStruct default. Status
	 * defaults to Open, and both assignee and reporter default to the logged-in user.
	 */
	public void importBug(BugStruct bug, Request info) throws Exception
	{
		columnName = getColumnTitle(info,MainMenu.ID);
		long id = SubmitBug.getLongParam(info,columnName);
		
		if (id > 0)
		{
			bug.mId = id;
			
			try 
			{
				// The lookup is only used to warn about the overwrite; if it fails, the warning is
				// simply skipped.
				BugStruct b = BugManager.getBug(bug.mId);
				
				if (b != null)
				{
					log.append("<SUB sConfirmWARNING>: BugID ["+bug.mId+"] has been overwritten<BR>\n");
				}
			}
			catch (Exception e) {}
		}
		
		columnName = getColumnTitle(info,MainMenu.SUBJECT);
		bug.mSubject = info.getAttribute(columnName);
		
		columnName = getColumnTitle(info,MainMenu.STATUS);
		String status = info.getAttribute(columnName);
		if (status == null || status.length() <= 0)
			status = "Open";
							
		columnName = getColumnTitle(info,MainMenu.ASSIGNEDTO);
		String assignedTo = info.getAttribute(columnName);
		if (assignedTo == null || assignedTo.length() <= 0)						
			assignedTo = info.getAttribute("login");
		
		columnName = getColumnTitle(info,MainMenu.ENTEREDBY);
		String enteredBy = info.getAttribute(columnName);
		if (enteredBy == null || enteredBy.length() <= 0)
			enteredBy = info.getAttribute("login");
		bug.mEnteredBy = enteredBy;
		
		columnName = getColumnTitle(info,MainMenu.PRIORITY);
		// A missing or empty priority makes parseInt throw NumberFormatException, which leaves
		// this method, so the row is not stored; columnName still names the priority column for
		// the log.
		bug.mPriority = Integer.parseInt(info.getAttribute(columnName));
		
		columnName = getColumnTitle(info,MainMenu.PROJECT);
		bug.mProject = info.getAttribute(columnName);
		
		columnName = getColumnTitle(info,MainMenu.AREA);
		bug.mArea = info.getAttribute(columnName);
		
		columnName = getColumnTitle(info,MainMenu.VERSION);
		bug.mVersion = info.getAttribute(columnName);
		
		columnName = getColumnTitle(info,MainMenu.ENVIRONMENT);
		bug.mEnvironment = info.getAttribute(columnName);
		
		// The description column is titled by the sDescription string, not by mTitleTable, and
		// feeds the history entry together with status, assignee and reporter.
		columnName = HttpHandler.subst("<SUB sDescription>",null,com.other.ConfigInfo.getInstance().getHashtable(com.other.ConfigInfo.STRINGS));
		BugEntry history = new BugEntry(enteredBy, status, assignedTo, info.getAttribute(columnName));
		
		ConfigInfo.getInstance().getHashtable(ConfigInfo.FIELDS);
		
		// Custom fields are looked up by field name rather than by title; fields flagged mHistory
		// go on the history entry, the rest on the bug itself.
		for (Enumeration e = BugManager.getFieldTable().elements() ; e.hasMoreElements() ;)
		{
			UserField currentField = (UserField)e.nextElement();
			String value = (String)info.mCurrent.get(currentField.mName);
			
			if (value == null) // if this doesn't exist, we trust the default value set by the bugstruct
				continue;
				
			if (currentField.mHistory)
			{
				history.setUserField(currentField,value);
			}
			else			
			{
				bug.setUserField(currentField,value);
			}
		}
		
		columnName = getColumnTitle(info,MainMenu.ESTIMATEDHOURS);
		bug.mEstimatedHours = SubmitBug.getDoubleParam(info,columnName);
		
		columnName = getColumnTitle(info,MainMenu.ACTUALHOURS);
		bug.mActualHours = SubmitBug.getDoubleParam(info,columnName);
		
		columnName = getColumnTitle(info,MainMenu.PERCENTCOMPLETE);
		bug.mPercentComplete = SubmitBug.getDoubleParam(info,columnName);
		
		columnName = getColumnTitle(info,MainMenu.REQUESTEDDUEDATE);
		bug.mRequestedDueDate = SubmitBug.getDateParam(info,columnName);
		
		columnName = getColumnTitle(info,MainMenu.ACTUALCOMPLETIONDATE);
		bug.mActualCompletionDate = SubmitBug.getDateParam(info,columnName);
		
		long oldParent = bug.mParent;
		columnName = getColumnTitle(info,MainMenu.PARENT);
		bug.mParent = SubmitBug.getLongParam(info,columnName);
				
		if (oldParent > 0 && oldParent != bug.mParent)
		{
		}
		
		// Added last, after every custom field has been applied to the entry.
		bug.addBugEntry(history);
	}
	
	/**
	 * Row 0 is the header. Cells beyond the header's width are ignored, and header keys that are
	 * not known field names are logged as skipped on every row. A failing row is logged and the
	 * loop moves on to the next one.
	 */
	public void importRows(Request info)
	{
		Vector headerRow = (Vector)rows.elementAt(0);
		
		//read the rows one record at a time
		for (int x=1; x < rows.size(); x++)
		{
			Vector currentRow = (Vector)rows.elementAt(x);
			
			for (int y=0; y < headerRow.size(); y++)
			{
				String key = (String)headerRow.elementAt(y);
				// a column this row lacks keeps nothing of the row before
				if (y >= currentRow.size())
				{
					info.mCurrent.remove(key);
					continue;
				}
				// Sanitized before the field-name check, so a skipped column still passes through
				// sanitizeColumn.
				String value = sanitizeColumn(key,(String)currentRow.elementAt(y));
				if (fieldNames.contains(key))
				{
					info.mCurrent.put(key,value);
				}
				else
				{
					log.append("<SUB sConfirmWARNING>: ["+MainMenu.escapeHtml(key)+"] <SUB sColumnSkipped><BR>\n");
				}
			}
			
			log.append("<SUB sAddingRow> ["+x+"]"+"<BR>\n");
			
			BugStruct bug = new BugStruct();
			
			try
			{
				// Read before storing so that an imported id above the counter moves the counter
				// up: with BugCount at 40 and an imported id of 55, BugCount becomes 55.
				long highestInDB = BugManager.getIdNoIncrement("BugCount");
				importBug(bug,info);
				BugManager.store(bug);
				
				if (bug.mId > highestInDB)
					BugManager.setId("BugCount",bug.mId);
				
			}
			catch (NumberFormatException e)
			{
				log.append("Error - "+MainMenu.escapeHtml(e)+" : column ["+columnName+"]<BR>\n");
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
				log.append("Error - "+MainMenu.escapeHtml(e2)+"<BR>\n");
			}
		}
	}
	
	/**
	 * Requires ADMIN in the long-term session; anyone else gets the error page. The file named by
	 * the filename parameter is parsed, and if no rows result, the parse errors are shown and
	 * nothing is imported.
	 */
	public void process(Request info)
	{
		if (info.mLongTerm.get("ADMIN") == null)
		{
			info.mCurrent.put("page", "com.other.error");
			info.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
			return;
		}
		// Cleared so that rows and buffers from an earlier call on this instance do not carry into
		// this import.
		super.rows = new Vector();
		report = new StringBuffer("");
		errors = new StringBuffer("");
		log = new StringBuffer("");
		
		String filename = (String)info.mCurrent.get("filename");
		parseFile(filename);
		if (rows.size() == 0)
		{
			info.mCurrent.put("confirmString", "<SUB sErrorsFollow> : <BR>\n" + errors);
			return;
		}
		buildReport();
		
        importRows(info);

		// Both lines are inserted at position 0 after the import. The filename line, inserted
		// last, ends up first, followed by the inherited line and field counts, then the per-row
		// log.
		log.insert(0,"<SUB sConfirmLines> ["+lineCount+"] , <SUB sConfirmFields> ["+firstRowColumnCount+"]<BR>\n");
		log.insert(0,"ReadImportFile --> "+MainMenu.escapeHtml(filename)+"<BR>\n");
		
		info.mCurrent.put("confirmString", log.toString());		
	}
}

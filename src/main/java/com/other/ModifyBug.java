/*
 * Builds the data for the bug edit page. process loads a bug by the bugId attribute, checks it
 * against the session's security filter, and fills request.mCurrent with the bug's fields,
 * dropdowns, an attachment table and a history table. The static helpers are shared HTML builders:
 * escapeHtml and fixDescription turn stored text into markup, bugHistoryTable and getAttachTable
 * render lists, and tweakBug and the date formatters adjust values already copied into the
 * request. Entries written later in process replace earlier ones under the same key, so the order
 * of its puts decides what the page receives.
 */
package com.other;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.BugAttachment;
import unnamed.RequestHandler;
import unnamed.SequenceComparator;

public class ModifyBug implements RequestHandler
{

	public ModifyBug()
	{
	}
	public static String bgColorAttribute=" bgcolor=\"#D0D0D0\" ";

	/**
	 * Turns each carriage return into a line break tag and drops every line feed. So "a\r\nb"
	 * gives "a<br>b" and "a\nb" gives "ab", while null gives "".
	 */
	public static String fixDescription(String aStr)
	{
		if (aStr==null) return "";
		StringBuffer buf = new StringBuffer("");
		for (int x = 0; x < aStr.length(); x++)
		{
			char c = aStr.charAt(x);
			if (c == 13)
				buf.append("<br>");
			else if (c != 10)
				buf.append(c);
		}
		return buf.toString();
	}
	/**
	 * Replaces the five HTML-special characters with entities so stored values can sit in element
	 * text or quoted attributes. Null stays null, which fixDescription then turns into "".
	 */
	private static String escapeHtml(Object aObj)
	{
		if (aObj == null) return null;
		String str = aObj.toString();
		StringBuffer buf = new StringBuffer(str.length());
		for (int x = 0; x < str.length(); x++)
		{
			char c = str.charAt(x);
			switch (c)
			{
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}
	public static String bugHistoryTable(BugStruct aStruct)
	{
		return bugHistoryTable(aStruct, false);
	}
	public static String bugHistoryTable(BugStruct aStruct, boolean aReversed)
	{
		return bugHistoryTable(aStruct, aReversed, null);
	}
	/**
	 * Renders one table per history entry. A non-null aFields holds the column numbers to show,
	 * and null shows every column.
	 */
	public static String bugHistoryTable(BugStruct aStruct, boolean aReversed, Vector aFields)
	{
		StringBuffer buf = new StringBuffer("");
		int pos = 0;
		int step = 1;
		// Walks forward from 0 or, when aReversed, backward from the last index. With 3 entries
		// the reversed loop visits 2, 1, 0, and an empty history skips the loop either way because
		// pos equals end.
		int end = aStruct.mBugHistory.size();
		if (aReversed)
		{
			pos = aStruct.mBugHistory.size()-1;
			step = -1;
			end = -1;
		}
		for (int x = pos; x != end; x += step)
		{
			BugEntry entry = (BugEntry)aStruct.mBugHistory.elementAt(x);
			String color="history1";
			// The stripe class follows the entry's own index, not its printed position, so
			// reversing keeps each entry's color.
			if (x % 2 == 0)
			{
				color="history2";
			}
			buf.append("<table class="+color+">");
			buf.append("<TR class="+color+">");
			if (aFields == null || aFields.contains(MainMenu.ASSIGNEDTO))
			{
				buf.append("<TD width=20% class=label><SUB sColumnAssignedTo></td><td width=20% class=in>" + escapeHtml(entry.mAssignedTo) + "</td>");
			}
			if (aFields == null || aFields.contains(MainMenu.ENTEREDBY))
			{
				buf.append("<TD width=20% class=label><SUB sColumnEnteredBy></td><td width=20% class=in>" + escapeHtml(entry.mWho) + "</td>");
			}
			buf.append("</tr><TR class="+color+">");
			if (aFields == null || aFields.contains(MainMenu.STATUS))
			{
				buf.append("<TD class=label><SUB sStatus></td><td class=in>" + escapeHtml(entry.mStatus) + "</td>");
			}
			if (aFields == null || aFields.contains(MainMenu.ENTEREDDATE))
			{
				buf.append("<TD class=label><SUB sColumnDateEntered></td><td class=in NOWRAP>" + entry.mWhen + "</td>");
			}
			buf.append("</TR>");
			// Custom fields come from the configured FIELDS keys looked up in the field table.
			// Only those marked mHistory that have a value in this entry are printed.
			Hashtable fields = ConfigInfo.getInstance().getHashtable(ConfigInfo.FIELDS);
			Hashtable table=BugManager.getFieldTable();
			if (table != null&&fields!=null)
			{
				Enumeration keys = fields.keys();
				while (keys.hasMoreElements())
				{
					UserField field = (UserField)table.get(keys.nextElement());
					if (field != null&&field.mHistory)
					{
						String fieldStr = (String)entry.getUserField(field.mId);
						if (fieldStr != null)
						{
							// Custom fields are selected by id plus 100, so field 3 is shown when
							// aFields holds 103.
							if (aFields == null || aFields.contains(new Integer(field.mId+100)))
							{
								buf.append("<tr class="+color+"><td class=label>"+field.mName+"</td><td colspan=3>");
								// Escaping runs before fixDescription so the inserted <br> tags
								// stay markup instead of becoming &lt;br&gt;.
								if (field.mType == UserField.TEXTAREA_TYPE)
									buf.append(fixDescription(escapeHtml(fieldStr)));
								else
									buf.append(escapeHtml(fieldStr));
								buf.append("</td></tr>");
							}
						}
					}
				}
			}
			if (aFields == null || aFields.contains(MainMenu.FIRSTDESCRIPTION))
			{
				buf.append("<TR class="+color+"><TD class=label>" + "<SUB sDescription></td><td class=in colspan=3>" + fixDescription(escapeHtml(entry.mDescription)) + "</td></tr>");
			}
			buf.append("</table>");
		}
		return buf.toString();
	}

	public static String getAttachTable(String bugid, boolean edit)
	{
		StringBuffer html = new StringBuffer();
		// Long.parseLong throws on a non-numeric id, and the exception reaches the caller.
		Vector v = BugManager.getAttachments(Long.parseLong(bugid));
		if (v != null && v.size() > 0)
		{
			DateFormat df = MainMenu.getShortDateFormat();
			html.append("<table>");
			// Attachments are listed in the order SequenceComparator gives, and those with an
			// empty name are skipped.
			Enumeration enumeration = new SortedEnumeration(v.elements(),new SequenceComparator());
			while (enumeration.hasMoreElements())
			{
				BugAttachment att = (BugAttachment)enumeration.nextElement();
				if (att.name.length() == 0)
					continue;
				html.append("<tr>");
				StringBuffer filename = new StringBuffer("");
				try
				{
					// keep only the safe characters of the last path segment
					char ch;
					boolean done = false;
					// Scans backward from the end and stops at the first '/', '\\' or ':', keeping
					// only ASCII letters, digits, '.' and '_'. For example, "C:\docs\my file.txt"
					// becomes "myfile.txt".
					for (int x = att.name.length() - 1; x >= 0 && !done; x--)
					{
						ch = att.name.charAt(x);
						if (ch != '/' && ch != '\\' && ch != ':')
						{
							if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9') || (ch == '.') || (ch == '_'))
								filename.insert(0, ch);
						}
						else
							done = true;
					}
				}
				catch (Exception e)
				{
					filename.setLength(0);
					e.printStackTrace();
				}
				html.append("<tr>");
				html.append("<td width=10%></td>");
				html.append("<td nowrap valign=top>");
				if (att.date != null)
					html.append(" " + df.format(att.date) + " ");
				html.append("</td>");
				html.append("<td nowrap valign=top>");
				// The cleaned name follows the short URL as a path segment, while the attachment
				// itself is chosen by the attachment parameter. The second link adds BINARY=1 for
				// saving.
				html.append("<A HREF=\"<SUB SHORTURL>" + filename);
				html.append("?<SUB SESSION>&page=com.other.ViewAttachment&attachment=" + att.fileName + "\" target=\"_blank\">" + escapeHtml(att.name) + "</A> ");
				html.append("<A HREF=\"<SUB SHORTURL>" + filename);
				html.append("?<SUB SESSION>&page=com.other.ViewAttachment&attachment=" + att.fileName + "&BINARY=1\">[Save]</a>");
				html.append("</td>");
				html.append("</tr>");
				html.append("<tr>");
				html.append("<td width=10%></td>");
				// The edit link appears only when edit is true, which is what process passes.
				if (edit)
					html.append("<td align=right valign=top>[<A HREF=\"<SUB SHORTURL>"+filename+"?page=com.other.EditAttachment&attId=" + att.fileName + "&<SUB SESSION>\"><SUB sEdit></A>]</td>");
				else
					html.append("<td></td>");
				html.append("<td>");
				if (att.comment != null)
					html.append(" " + escapeHtml(att.comment));
				html.append("</td>");
				html.append("</tr>");
			}
			html.append("</table>");
		}
		return html.toString();
	}
	/**
	 * Reads the session's "group", which must be present, and limits the project and user
	 * dropdowns to that group's sets. Each dropdown preselects the bug's current value.
	 */
	public static void populateDropdowns(Request aRequest, BugStruct aBug)
	{
		ConfigInfo info = ConfigInfo.getInstance();
		Group g = (Group)aRequest.mLongTerm.get("group");
		aRequest.mCurrent.put("areaDropdown", info.getDropdown("area", aBug.mArea));
		aRequest.mCurrent.put("projectDropdown", info.getDropdown("project", aBug.mProject, null, g.getProjectSet()));
		aRequest.mCurrent.put("userDropdown", info.getDropdown("users", aBug.mCurrentAssignedTo, null, g.getUserSet()));
		aRequest.mCurrent.put("envDropdown", info.getDropdown("env", aBug.mEnvironment));
		// Priority is an int on the bug, so it is passed as its decimal string.
		aRequest.mCurrent.put("priDropdown", info.getDropdown("pri", Integer.toString(aBug.mPriority)));
		aRequest.mCurrent.put("statusDropdown", info.getDropdown("status", aBug.mCurrentStatus));
	}
	/**
	 * Replaces only double quotes with &quot;, so the value can sit inside a double-quoted
	 * attribute.
	 */
	public static String fixQuotes(String aStr)
	{
		StringBuffer buf = new StringBuffer("");
		for (int x = 0; x < aStr.length(); x++)
		{
			char c = aStr.charAt(x);
			if (c == '"')
				buf.append("&quot;");
			else
				buf.append(c);
		}

		return buf.toString();
	}
	/**
	 * Builds a formatter from the configured sShortDateFormat string on every call. Null gives "".
	 */
	public static String fixDate(Date aDate)
	{
		if (aDate == null)
			return "";
		SimpleDateFormat sdf;
		Hashtable strings = ConfigInfo.getInstance().getHashtable(ConfigInfo.STRINGS);
		String dateFormat = HttpHandler.subst("<SUB sShortDateFormat>", null, strings);
		sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(aDate);
	}
	/**
	 * Same as fixDate but with the sDateFormatInput pattern. process uses it for the date fields
	 * of bugs that are not parents.
	 */
	public static String fixDateInput(Date aDate)
	{
		if (aDate == null)
			return "";
		SimpleDateFormat sdf;
		Hashtable strings = ConfigInfo.getInstance().getHashtable(ConfigInfo.STRINGS);
		String dateFormatInput = HttpHandler.subst("<SUB sDateFormatInput>", null, strings);
		sdf = new SimpleDateFormat(dateFormatInput);
		return sdf.format(aDate);
	}
	/**
	 * Overrides values already stored under aPrefix. Zero hours, percent and parent become empty
	 * strings so the form shows blanks instead of 0, the subject gets its quotes escaped, and the
	 * two dates use the short format.
	 */
	public static void tweakBug(Request aRequest, String aPrefix, BugStruct aBug)
	{
		if (aBug.mEstimatedHours == 0)
			aRequest.mCurrent.put(aPrefix + "mEstimatedHours", "");
		if (aBug.mActualHours == 0)
			aRequest.mCurrent.put(aPrefix + "mActualHours", "");
		if (aBug.mPercentComplete == 0)
			aRequest.mCurrent.put(aPrefix + "mPercentComplete", "");
		if (aBug.mParent == 0)
			aRequest.mCurrent.put(aPrefix + "mParent", "");
		aRequest.mCurrent.put(aPrefix + "mSubject", fixQuotes(aBug.mSubject));
		// A formatting failure is printed and leaves any date entry not yet replaced as it was.
		try
		{
			aRequest.mCurrent.put(aPrefix + "mActualCompletionDate", fixDate(aBug.mActualCompletionDate));
			aRequest.mCurrent.put(aPrefix + "mRequestedDueDate", fixDate(aBug.mRequestedDueDate));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public void process(Request aRequest)
	{
		try
		{
			// bugId is read from mCurrent or mLongTerm. A missing one gives "", so parseLong
			// throws and control lands in the catch below.
			String bugid = aRequest.getAttribute("bugId");
			BugStruct bug = BugManager.getBug(Long.parseLong(bugid));
			FilterStruct filter = (FilterStruct)aRequest.mLongTerm.get("SECFILTER");
			// When a filter rejects the bug, the page switches to the error page and nothing else
			// is filled.
			if (filter != null && !filter.bugPass(bug))
			{
				aRequest.mCurrent.put("errorMessage", "No Permission");
				aRequest.mCurrent.put("page", "com.other.error");
				return ;
			}
			// Parent bugs get the read-only variant of the project-management fields, matching the
			// later skip of the input date format.
			if (BugManager.isParent(bug.mId))
				aRequest.mCurrent.put("PMFields", "<SUB PMReadOnly>");
			else
				aRequest.mCurrent.put("PMFields", "<SUB PMReadWrite>");
			// tweakBug must follow populateObject so its blanks and escaped subject replace the
			// raw values under the same bs. keys.
			HttpHandler.populateObject(aRequest.mCurrent, "bs.", bug);
			tweakBug(aRequest, "bs.", bug);
			// For bugs that are not parents, the dates are written again in the input format,
			// replacing the short-format values tweakBug stored.
			if (!BugManager.isParent(bug.mId))
			{
				try
				{
					aRequest.mCurrent.put("bs.mActualCompletionDate", fixDateInput(bug.mActualCompletionDate));
					aRequest.mCurrent.put("bs.mRequestedDueDate", fixDateInput(bug.mRequestedDueDate));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			String lastFiles = getAttachTable(bugid, true);
			aRequest.mCurrent.put("attachString", lastFiles);
			// Requires a userProfile in mLongTerm. Its mDetailReversed decides whether history is
			// listed from the last entry to the first.
			String history = bugHistoryTable(bug, ((UserProfile)aRequest.mLongTerm.get("userProfile")).mDetailReversed);
			populateDropdowns(aRequest, bug);
			aRequest.mCurrent.put("bugHistory", history);
			aRequest.mCurrent.put("customFields", UserField.getCustomRows(bug, false, UserField.ALL_FIELD, false));

		}
		catch (Exception e)
		{
			e.printStackTrace();
			aRequest.mCurrent.put("errorMessage", "Error loading bug");
		}
	}
}

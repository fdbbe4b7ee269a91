/*
 * Builds a complete HTTP response holding the current query's bugs as CSV or XML and returns it in
 * the RAW request value. process gathers the chosen columns (standard numbers 1 to 19, user fields
 * offset by 100) and fetches the bugs from the session's SetDefinition. It passes each bug to
 * csvRow or xmlBug, and csvHeader writes the optional heading line. Both row writers can reload a
 * bug to append its history. xmlElement and toTagName turn column titles into tag names, while
 * escapeQuotes and escapeXml quote values for each format.
 */
package com.other;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.BugTrack;
import unnamed.SetDefinition;
import unnamed.RequestHandler;

/**
 * Exports the bugs in the current query and returns them as requested (CSV, XML) .
 * 
 */
public class Export implements RequestHandler {


	public void process(Request request) {
		// Export is limited to administrators; others get the error page and no RAW output.
		if (request.mLongTerm.get("ADMIN") == null) {
			request.mCurrent.put("page", "com.other.error");
			request.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>" );
			return;
		}

		String fields = (String) request.mCurrent.get("fields");
		String headings = (String) request.mCurrent.get("headings");
		String history = (String) request.mCurrent.get("history");
		String format = (String) request.mCurrent.get("format");

		// Both tables are fetched once and reused for the header and every row.
		Hashtable priorities = ConfigInfo.getInstance().getHashtable(ConfigInfo.PRIORITY);
		Hashtable strings = ConfigInfo.getInstance().getHashtable(ConfigInfo.STRINGS);

		StringBuffer rv = new StringBuffer("");

		// A standard column is chosen when its number appears as a request key, e.g. a key "5"
		// adds column 5. The list keeps ascending order and fixes the column order of every output
		// row.
		Vector columns = new Vector();
		for (int i=1; i <= 19; i++) {
			Integer col = new Integer(i);
			if (request.mCurrent.get(col.toString()) != null)
				columns.addElement(col);
		}

		// add user fields
		Hashtable userFields = ConfigInfo.getInstance().getHashtable(ConfigInfo.FIELDS);
		// The values of the FIELDS table are field names, resolved to UserField objects through
		// the field table.
		Hashtable nameTable = BugManager.getFieldTable();
		Enumeration e = userFields.elements();
		while (e.hasMoreElements()) {
			String name = (String)e.nextElement();
			UserField userField = (UserField)nameTable.get(name);
			// User field columns are numbered 100 plus the field id: id 3 is requested as "103"
			// and decoded later by subtracting 100. They follow the standard columns in the
			// table's enumeration order, which Hashtable does not fix.
			if (request.mCurrent.get("" + (100 + userField.mId)) != null) {
				columns.addElement(new Integer(100 + userField.mId));
			}
		}

		// Only "on", in any case, turns history on; headings use the same test.
		boolean historyFlag = "on".equalsIgnoreCase(history);

		if ("csv".equalsIgnoreCase(format)) {
			// RAW carries the status line and headers as well as the body; the blank line ends the
			// headers.
			rv.append(HttpHandler.HTTP_OK + "Content-Type: text/x-csv\r\n\r\n");
			if ("on".equalsIgnoreCase(headings)) {
				// Column titles may contain SUB tokens, which are resolved against the STRINGS
				// table.
				rv.append(HttpHandler.subst(csvHeader(columns,historyFlag), null, strings));
			}

			Vector bugs = BugManager.getBugList((SetDefinition)request.mLongTerm.get("SetDefinition"), request);
			for (int i=0; i < bugs.size(); i++) {
				BugStruct bug = (BugStruct) bugs.elementAt(i);
				rv.append(csvRow(bug,columns,priorities,historyFlag));
			}
		} else if ("xml".equalsIgnoreCase(format)) {
			rv.append(HttpHandler.HTTP_OK + "Content-Type: text/xml\r\n\r\n");

			// declare the configured character encoding, if any
			String smtpcharset = BugTrack.getProperties().getProperty("smtpcharset");
			// A missing or empty property leaves the declaration without an encoding attribute.
			if (smtpcharset != null && smtpcharset.length() > 0) {
				rv.append("<?xml version=\"1.0\" encoding=\"");
				rv.append(smtpcharset);
				rv.append("\"?>\n");
			} else {
				rv.append("<?xml version=\"1.0\"?>\n");
			}

			rv.append("<buglist>\n");

			Vector bugs = BugManager.getBugList((SetDefinition)request.mLongTerm.get("SetDefinition"), request);

			for (int i=0; i < bugs.size(); i++) {
				BugStruct bug = (BugStruct) bugs.elementAt(i);
				rv.append(xmlBug(bug, columns, priorities,historyFlag));
			}

			rv.append("</buglist>\n");
		}

		// Any format other than csv or xml leaves rv empty, so RAW is an empty string.
		request.mCurrent.put("RAW",rv.toString());

	}


	/**
	 * Doubles any double quotes in the value for CSV output.
	 *
	 */
	public static String escapeQuotes(String val) {
		// A null value returns an empty string and a value without quotes is returned unchanged;
		// otherwise each quote is doubled, e.g. a"b becomes a""b.
		StringBuffer rv = new StringBuffer("");
		if (val != null) {
			if (val.indexOf("\"") < 0) {
				return val;
			} else {
				for (int i=0; i < val.length(); i++) {
					char theChar = val.charAt(i);
					if (theChar == '\"') {
						rv.append("\"\"");
					} else {
						rv.append(theChar);
					}
				}
			}
		}
		return rv.toString();
	}

	/**
	 * Escapes the XML special characters in a value; null stays null.
	 */
	public static String escapeXml(String val) {
		if (val == null) {
			return null;
		}
		StringBuffer rv = new StringBuffer();
		// Each character is handled once, so the & of a produced entity is never escaped again;
		// a<b&c becomes a&lt;b&amp;c.
		for (int i=0; i < val.length(); i++) {
			char theChar = val.charAt(i);
			if (theChar == '&') {
				rv.append("&amp;");
			} else if (theChar == '<') {
				rv.append("&lt;");
			} else if (theChar == '>') {
				rv.append("&gt;");
			} else if (theChar == '\"') {
				rv.append("&quot;");
			} else {
				rv.append(theChar);
			}
		}
		return rv.toString();
	}


	/**
	 * Returns a String with the column names for this attribute set.
	 *
	 */
	public static String csvHeader(Vector columns, boolean history) {
		StringBuffer rv = new StringBuffer("");
		for (int i=0; i < columns.size(); i++) {
			if (i != 0) rv.append(",");
			Integer cmd = (Integer) columns.elementAt(i);
			String name = null;
			// Numbers below 100 are standard columns named by the title table. Higher ones map to
			// user field id cmd-100, and an unknown field leaves the name null, which escapeQuotes
			// writes as empty.
			if (cmd.intValue() < 100) {
				name = (String) MainMenu.mTitleTable.get(cmd);
			} else {
				UserField userField = BugManager.getField(cmd.intValue() - 100);
				if (userField != null) {
					name = userField.mName;
				}
			}
			rv.append("\"" + escapeQuotes(name) + "\"");
		}

		// The five history headings must stay in the order csvRow writes its cells: who, when,
		// status, assigned to, description.
		if (history) {
			Hashtable strings = ConfigInfo.getInstance().getHashtable(ConfigInfo.STRINGS);
			String heading;
			
			heading = HttpHandler.subst("[H] <SUB sColumnEnteredBy>", null, strings);
			rv.append(",\"" + escapeQuotes(heading) + "\""); // enteredBy
			
			heading = HttpHandler.subst("[H] <SUB sColumnDateEntered>", null, strings);
			rv.append(",\"" + escapeQuotes(heading) + "\""); // dateEntered
			
			heading = HttpHandler.subst("[H] <SUB sStatus>", null, strings);
			rv.append(",\"" + escapeQuotes(heading) + "\""); // status
			
			heading = HttpHandler.subst("[H] <SUB sColumnAssignedTo>", null, strings);
			rv.append(",\"" + escapeQuotes(heading) + "\""); // assignedTo
			
			heading = HttpHandler.subst("<SUB sDescription>", null, strings);
			rv.append(",\"" + escapeQuotes(heading) + "\""); // description
			
		}

		rv.append("\n");
		return rv.toString();
	}

	/**
	 * Returns a String with the data.
	 *
	 */
	public static String csvRow(BugStruct bug, Vector columns, Hashtable priorities, boolean history) {
		StringBuffer rv = new StringBuffer("");
		// Text values are quoted and escaped. Ids, hours, percentages, parent, last modifier and
		// the entered and modified dates are written bare.
		for (int i=0; i < columns.size(); i++) {
			if (i != 0) rv.append(",");
			Integer cmd = (Integer) columns.elementAt(i);
			if (cmd.equals(MainMenu.ID)) {
				rv.append(bug.mId);
			} else if (cmd.equals(MainMenu.SUBJECT)) {
				rv.append("\"" + escapeQuotes(bug.mSubject) + "\"");
			} else if (cmd.equals(MainMenu.ASSIGNEDTO)) {
				rv.append("\"" + escapeQuotes(bug.mCurrentAssignedTo) + "\"");
			} else if (cmd.equals(MainMenu.ENTEREDDATE)) {
				rv.append(bug.mDateEntered.toString());
			} else if (cmd.equals(MainMenu.ENTEREDBY)) {
				rv.append("\"" + escapeQuotes(bug.mEnteredBy) + "\"");
			} else if (cmd.equals(MainMenu.PROJECT)) {
				rv.append("\"" + escapeQuotes(bug.mProject) + "\"");
			} else if (cmd.equals(MainMenu.AREA)) {
				rv.append("\"" + escapeQuotes(bug.mArea)  + "\"");
			} else if (cmd.equals(MainMenu.VERSION)) {
				rv.append("\"" + escapeQuotes(bug.mVersion) + "\"");
			} else if (cmd.equals(MainMenu.ENVIRONMENT)) {
				rv.append("\"" + escapeQuotes(bug.mEnvironment) + "\"");
			} else if (cmd.equals(MainMenu.MODIFIEDDATE)) {
				rv.append(bug.mCurrentModified.toString());
			} else if (cmd.equals(MainMenu.STATUS)) {
				rv.append("\"" + escapeQuotes(bug.mCurrentStatus) + "\"");
			} else if (cmd.equals(MainMenu.PRIORITY)) {
				// Priority names are keyed by the priority number as a string, e.g. priority 2
				// looks up "2".
				rv.append("\"" + escapeQuotes((String) priorities.get(Integer.toString(bug.mPriority))) + "\"");
			} else if (cmd.equals(MainMenu.REQUESTEDDUEDATE)) {
				String temp = "";
				if (bug.mRequestedDueDate != null) {
					temp = bug.mRequestedDueDate.toString();
				}
				rv.append("\"" + escapeQuotes(temp) + "\"");
			} else if (cmd.equals(MainMenu.ACTUALCOMPLETIONDATE)) {
				String temp = "";
				if (bug.mActualCompletionDate != null) {
					temp = bug.mActualCompletionDate.toString();
				}
				rv.append("\"" + escapeQuotes(temp) + "\"");
			} else if (cmd.equals(MainMenu.ESTIMATEDHOURS)) {
				rv.append(bug.mEstimatedHours);
			} else if (cmd.equals(MainMenu.ACTUALHOURS)) {
				rv.append(bug.mActualHours);
			} else if (cmd.equals(MainMenu.PERCENTCOMPLETE)) {
				rv.append(bug.mPercentComplete);
			} else if (cmd.equals(MainMenu.PARENT)) {
				rv.append(bug.mParent);
			} else if (cmd.equals(MainMenu.LASTMODIFIEDBY)) {
				rv.append(bug.mLastModifiedBy);
			} else if (cmd.intValue() >= 100) {
				String temp = "";
				if (bug.mUserFields != null) {
					temp = (String)bug.mUserFields.get(new Integer(cmd.intValue() - 100));
				}
				rv.append("\"" + escapeQuotes(temp) + "\"");
			}
		}

		if (history) {
			int mark = rv.length();
			try {
				// re-load the bug to get its history
				BugStruct dbBug = BugManager.load(bug.mId);
				rv.append(",\"");
				for (int i=0; i < dbBug.mBugHistory.size(); i++) {
					if (i > 0) rv.append("\n");
					BugEntry entry = (BugEntry) dbBug.mBugHistory.elementAt(i);
					rv.append("[" + (i+1) + "]" + escapeQuotes(entry.mWho));
				}
				rv.append("\"");

				rv.append(",\"");
				for (int i=0; i < dbBug.mBugHistory.size(); i++) {
					if (i > 0) rv.append("\n");
					BugEntry entry = (BugEntry) dbBug.mBugHistory.elementAt(i);
					rv.append("[" + (i+1) + "]" + escapeQuotes(entry.mWhen.toString()));
				}
				rv.append("\"");

				rv.append(",\"");
				for (int i=0; i < dbBug.mBugHistory.size(); i++) {
					if (i > 0) rv.append("\n");
					BugEntry entry = (BugEntry) dbBug.mBugHistory.elementAt(i);
					rv.append("[" + (i+1) + "]" + escapeQuotes(entry.mStatus));
				}
				rv.append("\"");

				rv.append(",\"");
				for (int i=0; i < dbBug.mBugHistory.size(); i++) {
					if (i > 0) rv.append("\n");
					BugEntry entry = (BugEntry) dbBug.mBugHistory.elementAt(i);
					rv.append("[" + (i+1) + "]" + escapeQuotes(entry.mAssignedTo));
				}
				rv.append("\"");

				rv.append(",\"");
				for (int i=0; i < dbBug.mBugHistory.size(); i++) {
					if (i > 0) rv.append("\n");
					BugEntry entry = (BugEntry) dbBug.mBugHistory.elementAt(i);
					rv.append("[" + (i+1) + "]" + escapeQuotes(entry.mDescription));
				}
				rv.append("\"");

			} catch (Exception e) {
				e.printStackTrace();
				rv.setLength(mark);
				rv.append(",\"\",\"\",\"\",\"\",\"\"");
			}
		}

		// A failure while adding history leaves its five cells empty, and the row is still ended with a newline.
		rv.append("\n");
		return rv.toString();
	}

	/**
	 * Changes the name to an XML tag name. Just replaces spaces
	 * with dashes for now.
	 */
	public static String toTagName(String val) {
		StringBuffer rv = new StringBuffer();
		// Only spaces change, e.g. "Entered By" becomes "Entered-By"; every other character passes
		// through as it is.
		for (int i=0; i < val.length(); i++) {
			char theChar = val.charAt(i);
			if (theChar == ' ') {
				rv.append('-');
			} else {
				rv.append(theChar);
			}
		}
		return rv.toString();
	}
	/**
	 * Returns a String with the data. Takes an integer column
	 * specifier. (standard or user defined.)
	 *
	 */
	public static String xmlElement(Integer cmd, String value) {

		Hashtable strings = ConfigInfo.getInstance().getHashtable(ConfigInfo.STRINGS);

		String name = null;
		if (cmd.intValue() < 100) {
			name = (String) MainMenu.mTitleTable.get(cmd);
		} else {
			UserField userField = BugManager.getField(cmd.intValue() - 100);
			if (userField != null) {
				name = userField.mName;
			}
		}
		// The title goes through STRINGS substitution before becoming a tag, so the tag follows
		// the configured wording.
		name = HttpHandler.subst(name, null, strings);

		name = toTagName(name);

		// The four-space indent nests the element inside its bug element.
		return "    <" + name +">" + escapeXml(value) + "</" + name + ">\n";
	}

	/**
	 * Returns a String with the data.
	 *
	 */
	public static String xmlBug(BugStruct bug, Vector columns, Hashtable priorities,boolean history) {
		StringBuffer rv = new StringBuffer("");
		Integer cmd;
		rv.append("  <bug>\n");

		for (int i=0; i < columns.size(); i++) {
			cmd = (Integer) columns.elementAt(i);
			// This uses the same column dispatch as csvRow, but numbers become text through
			// Long.toString or Double.toString, so 3 estimated hours is written as 3.0.
			if (cmd.equals(MainMenu.ID)) {
				rv.append(xmlElement(cmd, Long.toString(bug.mId)));
			} else if (cmd.equals(MainMenu.SUBJECT)) {
				rv.append(xmlElement(cmd, bug.mSubject));
			} else if (cmd.equals(MainMenu.ASSIGNEDTO)) {
				rv.append(xmlElement(cmd, bug.mCurrentAssignedTo));
			} else if (cmd.equals(MainMenu.ENTEREDDATE)) {
				rv.append(xmlElement(cmd, bug.mDateEntered.toString()));
			} else if (cmd.equals(MainMenu.ENTEREDBY)) {
				rv.append(xmlElement(cmd, bug.mEnteredBy));
			} else if (cmd.equals(MainMenu.PROJECT)) {
				rv.append(xmlElement(cmd, bug.mProject));
			} else if (cmd.equals(MainMenu.AREA)) {
				rv.append(xmlElement(cmd, bug.mArea));
			} else if (cmd.equals(MainMenu.VERSION)) {
				rv.append(xmlElement(cmd, bug.mVersion));
			} else if (cmd.equals(MainMenu.ENVIRONMENT)) {
				rv.append(xmlElement(cmd, bug.mEnvironment));
			} else if (cmd.equals(MainMenu.MODIFIEDDATE)) {
				rv.append(xmlElement(cmd, bug.mCurrentModified.toString()));
			} else if (cmd.equals(MainMenu.STATUS)) {
				rv.append(xmlElement(cmd, bug.mCurrentStatus));
			} else if (cmd.equals(MainMenu.PRIORITY)) {
				rv.append(xmlElement(cmd, (String) priorities.get(Integer.toString(bug.mPriority))));
			} else if (cmd.equals(MainMenu.REQUESTEDDUEDATE)) {
				String temp = "";
				if (bug.mRequestedDueDate != null) {
					temp = bug.mRequestedDueDate.toString();
				}
				rv.append(xmlElement(cmd, temp));
			} else if (cmd.equals(MainMenu.ACTUALCOMPLETIONDATE)) {
				String temp = "";
				if (bug.mActualCompletionDate != null) {
					temp = bug.mActualCompletionDate.toString();
				}
				rv.append(xmlElement(cmd, temp));
			} else if (cmd.equals(MainMenu.ESTIMATEDHOURS)) {
				rv.append(xmlElement(cmd, Double.toString(bug.mEstimatedHours)));
			} else if (cmd.equals(MainMenu.ACTUALHOURS)) {
				rv.append(xmlElement(cmd, Double.toString(bug.mActualHours)));
			} else if (cmd.equals(MainMenu.PERCENTCOMPLETE)) {
				rv.append(xmlElement(cmd, Double.toString(bug.mPercentComplete)));
			} else if (cmd.equals(MainMenu.PARENT)) {
				rv.append(xmlElement(cmd, Long.toString(bug.mParent)));
			} else if (cmd.equals(MainMenu.LASTMODIFIEDBY)) {
				rv.append(xmlElement(cmd, bug.mLastModifiedBy));
			} else if (cmd.intValue() >= 100) {
				String temp = "";
				if (bug.mUserFields != null) {
					temp = (String)bug.mUserFields.get(new Integer(cmd.intValue() - 100));
				}
				rv.append(xmlElement(cmd, temp));
			}
		}

		if (history) {
			int mark = rv.length();
			try {
				Hashtable strings = ConfigInfo.getInstance().getHashtable(ConfigInfo.STRINGS);
				String tag;

				// re-load the bug to get its history
				BugStruct dbBug = BugManager.load(bug.mId);
				// History goes into a nested History element with one Entry per record, numbered
				// from 1 by Index. Its tag names come from the same STRINGS headings that the CSV
				// header uses.
				rv.append("    <History>\n");
				for (int i=0; i < dbBug.mBugHistory.size(); i++) {
					BugEntry entry = (BugEntry) dbBug.mBugHistory.elementAt(i);
					rv.append("      <Entry>\n");
					rv.append("        <Index>" + (i+1) + "</Index>\n");

					tag = HttpHandler.subst("<SUB sColumnEnteredBy>", null, strings);
					tag = toTagName(tag);
					rv.append("        <" + tag + ">" + escapeXml(entry.mWho) + "</" + tag + ">\n");

					tag = HttpHandler.subst("<SUB sColumnDateEntered>", null, strings);
					tag = toTagName(tag);
					rv.append("        <" + tag + ">" + escapeXml(entry.mWhen.toString()) + "</" + tag + ">\n");

					tag = HttpHandler.subst("<SUB sStatus>", null, strings);
					tag = toTagName(tag);
					rv.append("        <" + tag + ">" + escapeXml(entry.mStatus) + "</" + tag + ">\n");

					tag = HttpHandler.subst("<SUB sColumnAssignedTo>", null, strings);
					tag = toTagName(tag);
					rv.append("        <" + tag + ">" + escapeXml(entry.mAssignedTo) + "</" + tag + ">\n");

					tag = HttpHandler.subst("<SUB sDescription>", null, strings);
					tag = toTagName(tag);
					rv.append("        <" + tag + ">" + escapeXml(entry.mDescription) + "</" + tag + ">\n");

					rv.append("      </Entry>\n");
				}
				rv.append("    </History>\n");
			} catch (Exception e) {
				e.printStackTrace();
				rv.setLength(mark);
			}
		}

		// The closing bug tag is written even when the history failed and was left out.
		rv.append("  </bug>\n");
		return rv.toString();
	}



}

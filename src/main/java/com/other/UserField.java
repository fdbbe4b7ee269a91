/*
 * Describes custom bug fields, each stored in its own file in the bug directory, and renders them
 * as HTML. A field file holds the id, name, type code and history flag on separate lines, followed
 * by dropdown entries read into a DropdownHashtable. store writes the same layout, choosing an
 * "F<id>.fld" name on the first save. The static helpers walk the configured FIELDS table, look up
 * each entry in the manager's field table, and emit checkbox, option or table-row markup.
 * getCustomRows drives getRow through a shared one-element column counter, so fields pack two to a
 * table row and text areas take a whole row.
 */
package com.other;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class UserField {
	/**
	 * Filters for the showHistory argument of getCustomRows, compared against mHistory.
	 */
	public static int ALL_FIELD = 1;
	public static int HISTORY_FIELD = 2;
	public static int NONHISTORY_FIELD = 3;
	/**
	 * Type codes held in mType; they choose the input widget in getRow and decide whether store
	 * writes the list.
	 */
	public static int STRING_TYPE = 1;
	public static int LIST_TYPE = 2;
	public static int TEXTAREA_TYPE = 3;
	public static int NUMBER_TYPE = 4;
	public static int DATE_TYPE = 5;
	public int mId;
	public String mFilename;
	public String mName;
	public int mType;
	public boolean mHistory = false;
	public Object mValue;
	/**
	 * Dropdown entries; the file constructor always fills this, but store writes it only for
	 * LIST_TYPE.
	 */
	public Hashtable mList = null;
	
	public UserField() {}
	
	/**
	 * Reads the four header lines in order; a non-numeric id or type line throws
	 * NumberFormatException, and a missing history line parses as false.
	 */
	public UserField(String filename) 
	throws IOException {
		BufferedReader buffer;
		
		mFilename = filename;
		buffer = new BufferedReader(new FileReader(new File(BugManager.getBugDirectory(), filename)));
		mId=Integer.parseInt(buffer.readLine());
		mName =  buffer.readLine();
		mType = Integer.parseInt(buffer.readLine());
		mHistory = Boolean.valueOf(buffer.readLine()).booleanValue();
		mList = new DropdownHashtable();
		ConfigInfo.readFile(buffer, mList);
		buffer.close();
	}
	
	public void store()
	throws IOException {
		BufferedWriter buffer;

		// A field without a filename is new: it takes the next id from the FIELD_FILE counter, so
		// id 7 gives file F7.fld and mId 7.
		if (mFilename == null) {
			long id = BugManager.getId(BugManager.FIELD_FILE);
			mFilename = "F"+id+".fld";
			mId = (int)id;
		}
		buffer = new BufferedWriter(new FileWriter(new File(BugManager.getBugDirectory(), mFilename)));
		buffer.write(mId + "\r\n");
		buffer.write(mName + "\r\n");
		buffer.write(mType + "\r\n");
		buffer.write(mHistory + "\r\n");
		if (mType == LIST_TYPE) {
			ConfigInfo.writeFile(buffer, mList, ',');
		}
		buffer.close();
	}	

	public static String  getColumnSettings(Vector myMenu) {
		return getColumnSettings(myMenu, "");
	}	
	/**
	 * Builds one checkbox per configured field, named prefix plus mId+100, so field 3 with prefix
	 * "x" becomes "x103"; the checked test compares Integer(mId+100) against the entries of
	 * myMenu.
	 */
	public static String  getColumnSettings(Vector myMenu, String prefix) {
		Hashtable workHash = ConfigInfo.getInstance().getHashtable(ConfigInfo.FIELDS);
		Hashtable fieldTable = BugManager.getFieldTable();
		StringBuffer out = new StringBuffer("");
		UserField field;
		for(Enumeration e = workHash.elements(); e.hasMoreElements();) {
			field = (UserField)fieldTable.get(e.nextElement());
			out.append("<input type=\"checkbox\" name=\""+prefix+(field.mId+100)+"\" ");
			if (myMenu != null && myMenu.contains(new Integer(field.mId+100))) {
				out.append("CHECKED");
			} else {
				// Unchecked boxes carry a SUB tag named after the box plus "checked" instead of
				// CHECKED.
				out.append(" <SUB "+prefix+(field.mId+100)+"checked> ");
			}
			out.append(">" + field.mName + "<br>");
		}
		return out.toString();
	}
	public static String  getColumnsForSelect() {
		return getColumnsForSelect("");
	}	
	/**
	 * Uses the same prefix plus mId+100 naming as getColumnSettings and emits option elements
	 * without closing tags.
	 */
	public static String  getColumnsForSelect(String prefix) {
		Hashtable workHash = ConfigInfo.getInstance().getHashtable(ConfigInfo.FIELDS);
		Hashtable fieldTable = BugManager.getFieldTable();
		StringBuffer out = new StringBuffer("");
		UserField field;
		for(Enumeration e = workHash.elements(); e.hasMoreElements();) {
			field = (UserField)fieldTable.get(e.nextElement());
			out.append("<option value=\""+prefix+(field.mId+100)+"\" ");
			out.append(">" + field.mName);
		}
		return out.toString();
	}
	/**
	 * Renders the custom fields of bs, or empty widgets when bs is null, with view choosing plain
	 * text over form inputs; returns "" when either table is missing.
	 */
	public static String getCustomRows(BugStruct bs, boolean view, int showHistory, boolean singleTableRow) {
		Hashtable workHash = ConfigInfo.getInstance().getHashtable(ConfigInfo.FIELDS);
		Hashtable fieldTable = BugManager.getFieldTable();
		UserField field;
		StringBuffer out=new StringBuffer("");
		// shared column counter, updated by getRow
		int[] column = {0};
		
		if (workHash!= null && fieldTable != null) {
			Enumeration e = workHash.keys();
			while (e.hasMoreElements()) {
				field = (UserField)fieldTable.get(e.nextElement());
				// ALL_FIELD keeps every field, HISTORY_FIELD keeps only mHistory fields and
				// NONHISTORY_FIELD keeps only the rest; ids missing from the field table are
				// skipped.
				if (field != null
					&& (((field.mHistory && (showHistory == ALL_FIELD || showHistory == HISTORY_FIELD)))
						|| ((!field.mHistory && (showHistory == ALL_FIELD || showHistory == NONHISTORY_FIELD))))) {
					if (bs == null) {
						out.append(field.getRow(null, view, column, singleTableRow));
					} else {
						out.append(field.getRow(bs.getUserField(field), view, column, singleTableRow));
					}
				}
			}
			// An odd count means the last row holds a single field, so that row is closed here.
			if (singleTableRow == false && column[0] > 0 && column[0]%2==1) {
				out.append("</TR>");
			}
			return out.toString();
		}
		return "";
	}
	
	/**
	 * Emits one field as a label cell and a value cell; curCol[0] counts the slots filled so far,
	 * with an even count meaning a new row, and callers must pass the same array across calls.
	 */
	public String getRow(Object value, boolean view, int[] curCol, boolean singleTableRow) {
		StringBuffer out=new StringBuffer("");
		
		int colSpan = 1;
		
		if (singleTableRow == false) {
			// Trace: after one string field curCol is 1, so a text area closes that row and bumps
			// to 2, opens a row with colspan 3, then the end step adds (2+1)%2 = 1 and the final
			// increment leaves 4, so the next field starts a fresh row.
			if (mType == TEXTAREA_TYPE) {
				colSpan = 3;
				if (curCol[0] > 0) {
					if (curCol[0]%2==1) {
						out.append("</TR>");
						curCol[0]++;  // Textarea adds one to column
					}
				}
			}
			if (curCol[0]%2==0) {
				out.append("<TR>");
			}
		} else {
			// In single-row mode every field gets its own row and curCol only counts.
			out.append("<TR>");
		}
		
		out.append("<TD class=label>" + mName + "</TD>");
		out.append("<TD class=in colspan="+colSpan+">");
		
		// Viewed text areas go through ModifyBug.fixDescription rather than escapeHtml; all other
		// values are escaped.
		if (view) {
			if (value != null) {
				if (mType == TEXTAREA_TYPE) {
					out.append(ModifyBug.fixDescription(value.toString()));
				} else {
					out.append(escapeHtml(value.toString()));
				}
			}
		} else {
			if (mType == STRING_TYPE||mType == NUMBER_TYPE||mType==DATE_TYPE) {
				out.append("<INPUT NAME=\"" + mId + "\"");
				if (value != null) {
					out.append(" VALUE=\""+escapeHtml(value.toString())+"\"");
				}
				out.append(">");
			} else if (mType == TEXTAREA_TYPE) {
				// In single-row mode a text area is shown as a one-line input.
				if (singleTableRow == true) {
					out.append("<INPUT NAME=\"" + mId + "\"");
					if (value != null) {
						out.append(" VALUE=\""+escapeHtml(value.toString())+"\"");
					}
					out.append(">");
				} else {
					out.append("<TEXTAREA NAME=\"" + mId + "\" rows=5 cols=60>");
					if (value != null) {
						out.append(escapeHtml(value.toString()));
					}
					out.append("</TEXTAREA>");
				}
			} else if (mType == LIST_TYPE) {
				DropdownHashtable workHash = (DropdownHashtable)mList;
				out.append("<SELECT NAME=\"" + mId + "\">");
				// Single-row mode adds an empty first option; the value is cast to String, so list
				// values must be strings or null.
				if (singleTableRow) {
					out.append("<OPTION>");
				}
				out.append(workHash.getDropdown((String)value, null, null));
				out.append("</SELECT>");
			}
		}
		out.append("</TD>");
						
		if (singleTableRow) {
			out.append("</TR>");
		} else if (mType == TEXTAREA_TYPE) {
			// Rounds curCol up to an odd number so the increment below lands on an even one,
			// making the next field start a new row.
			curCol[0] += (curCol[0]+1)%2;
			out.append("</TR>");
		} else if (curCol[0]%2==1) {
			out.append("</TR>");
		}
		curCol[0]++;

		return out.toString();
	}

	/**
	 * Replaces the five HTML-special characters with entities and passes every other character
	 * through unchanged; a null input throws.
	 */
	private static String escapeHtml(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}

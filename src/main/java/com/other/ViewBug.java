/*
 * Fills the request's current values for the bug view page: bean fields under "bs.", dropdowns,
 * priority text, attachments, history, custom fields and a child-bug table. Access follows the
 * session SECFILTER. A denial, or any exception such as a non-numeric or unknown bugId, switches
 * to the error page.
 */
package com.other;

import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.RequestHandler;

public class ViewBug implements RequestHandler {
	public ViewBug() {
	}
	public void process(Request r) {
		String bugId = null;
		try {
			bugId = r.getAttribute("bugId");
			BugStruct bs = BugManager.getBug(Long.parseLong(bugId));
			FilterStruct fs=(FilterStruct)r.mLongTerm.get("SECFILTER");
			if (fs==null||fs.bugPass(bs)) {
				HttpHandler.populateObject(r.mCurrent, "bs.", bs);
				ModifyBug.tweakBug(r, "bs.", bs);
				ConfigInfo ci = ConfigInfo.getInstance();
				r.mCurrent.put("areaDropdown", ci.getDropdown("area", bs.mArea));
				r.mCurrent.put("projectDropdown", ci.getDropdown("project", bs.mProject));
				r.mCurrent.put("userDropdown", ci.getDropdown("users", bs.mCurrentAssignedTo));
				r.mCurrent.put("envDropdown", ci.getDropdown("env", bs.mEnvironment));
				r.mCurrent.put("priDropdown", ci.getDropdown("pri", Integer.toString(bs.mPriority)));
				// The status dropdown selects nothing.
				r.mCurrent.put("statusDropdown", ci.getDropdown("status", ""));
				Hashtable workHash = ci.getHashtable(ConfigInfo.PRIORITY);
				// Priority codes are looked up by their string form, so priority 2 reads key "2".
				r.mCurrent.put("bs.mPriorityText",workHash.get(Integer.toString(bs.mPriority)));
				r.mCurrent.put("attachString", ModifyBug.getAttachTable(bugId, false));
				boolean detailReversed=false;
				// Without a profile in the session, detailReversed stays false.
				UserProfile up=(UserProfile)r.mLongTerm.get("userProfile");
				if (up!=null) {
					detailReversed = up.mDetailReversed;
				}
				String hist = ModifyBug.bugHistoryTable(bs, detailReversed);
				// Read-only sessions get no edit link.
				if (MainMenu.isReadOnly(r)==false) {
					r.mCurrent.put("editString","<p><A HREF=\"<SUB URLADD>&page=com.other.ModifyBug&bugId=<SUB bs.mId>\">Edit Bug</A><p>");
				}
				r.mCurrent.put("bugHistory", hist);
				// Uses view mode with every field, packed two per row.
				String cust = UserField.getCustomRows(bs, true, UserField.ALL_FIELD, false);
				r.mCurrent.put("customFields", cust);
				Vector children = BugManager.getChildren(bs.mId);
				// Built only when children exist, using the columns chosen in the user's menu.
				if (children != null && children.size()>0) {
					SimpleDateFormat shortFormat = MainMenu.getShortDateFormat();
					Vector myMenu = up.mMenu;
					StringBuffer childBugs = new StringBuffer();
					childBugs.append("\n<TR><TD colspan=4><b>Child Bugs:</b><br>");
					childBugs.append("<table bgcolor=\"#8080FF\"><tr><td>");
					childBugs.append("<table border=0 bgcolor=\"#D0D0D0\" cellspacing=0 cellpadding=2>"+MainMenu.generateBugHeader(myMenu, null, null));
					for (int i = 0; i< children.size();i++) {
						childBugs.append(MainMenu.generateBugRow((BugStruct)children.elementAt(i), myMenu, workHash, shortFormat, i, false, false));
					}
					childBugs.append("</table></td></tr></table></td></tr>\n");
					r.mCurrent.put("CHILDTABLE", childBugs.toString());
				}
			} else {
				r.mCurrent.put("errorMessage", "No Permission");
				r.mCurrent.put("page", "com.other.error");
			}
		} catch (Exception e) {
			System.out.println(e);
			// The message shows the raw bugId, which is null if reading the attribute failed.
			r.mCurrent.put("errorMessage", "Cannot find bug: "+bugId);
			r.mCurrent.put("page", "com.other.error");
		}
	}
}

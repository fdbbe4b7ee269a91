/*
 * Shows the bug list to anonymous visitors when the anonymous config enables bug queries. It marks
 * the session read-only, requires a set definition already in the session, loads an optional Menu
 * list from config, records a new paging offset and can toggle the closed filter. It then renders
 * the filtered bug table with links to the anonymous bug view.
 */
package com.other;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import unnamed.MenuProvider;
import unnamed.RequestHandler;
import unnamed.SetDefinition;

public class AnonMainMenu implements RequestHandler, MenuProvider {
	public void process(Request request) {
		Hashtable table = ConfigInfo.getInstance().getHashtable(
				ConfigInfo.ANON);

		if (table.get("ENABLEBUGQUERY") == null) {
			request.mCurrent.put("page", "com.other.error");
			request.mCurrent.put("errorMessage", "No Permission");
			return;
		}

		// Set before the set-definition check, so even a visitor sent to the error page keeps the
		// read-only mark.
		request.mLongTerm.put("READONLY", "1");

		// Pull the set definition out of the session. Without one there is
		// nothing to show.
		SetDefinition sd = (SetDefinition) request.mLongTerm
				.get("SetDefinition");

		if (sd == null) {
			request.mCurrent.put("page", "com.other.error");
			request.mCurrent.put("errorMessage", "No Permission");
			return;
		}

		if (table.get("RESULTSETLIST") != null) {
			// The list is split on whitespace and each numeric token is kept as an Integer. For
			// example, "1 2 x 5" gives [1, 2, 5]; the bad token only prints a stack trace.
			StringTokenizer st = new StringTokenizer(
					(String) table.get("RESULTSETLIST"));
			Vector v = new Vector();
			while (st.hasMoreElements()) {
				String temp = (String) st.nextElement();
				try {
					v.addElement(new Integer(temp));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			request.mLongTerm.put("Menu", v);
		}

		String newOffset = (String) request.mCurrent.get("offset");
		// The offset is kept in the long-term store so that later requests without one reuse it.
		if (newOffset != null) {
			request.mLongTerm.put("OFFSET", newOffset);
		}

		if (request.mCurrent.get("toggleClosed") != null) {
			// The filter belongs to the set definition held in the long-term store, so the toggle
			// lasts beyond this request.
			sd.filter.toggleClosed();
		}

		Vector bv = BugManager.getBugList(sd, request);
		request.mCurrent.put("filterMessage", sd.filter.toHtmlString());
		request.mCurrent.put("BUGTABLE", MainMenu.generateBugTable(bv,
				"com.other.AnonMainMenu", request, "com.other.AnonViewBug",
				false, false));
	}
}

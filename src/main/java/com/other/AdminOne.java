/*
 * Admin page for the simple name lists: project, area, status and environment. After the admin and
 * category checks, the inherited handleAction acts on the chosen list. An add then stores a
 * trimmed, non-blank entry as both key and value and saves the list. The existing entries, the
 * menu and the sort marker go on the page.
 */
package com.other;

import java.util.Hashtable;

import unnamed.HashtableActionHandler;
import unnamed.RequestHandler;

public class AdminOne extends HashtableActionHandler implements RequestHandler {
	/**
	 * Maps each editable category to the label shown as the page heading.
	 */
	public static Hashtable mLabels;
	static {
		mLabels = new Hashtable();
		mLabels.put(ConfigInfo.PROJECT, "Project");
		mLabels.put(ConfigInfo.AREA, "Area");
		mLabels.put(ConfigInfo.STATUS, "Status");
		mLabels.put(ConfigInfo.ENV, "Environment");
	}

	public void process(Request request) {
		if (request.mLongTerm.get("ADMIN") == null) {
			request.mCurrent.put("page", "com.other.error");
			request.mCurrent.put("errorMessage", "No Permission");
			return;
		}

		String category = request.getAttribute("category");
		request.mCurrent.put("Category", mLabels.get(category));

		// Categories other than these four stop here, after the heading has been set.
		if (!category.equals(ConfigInfo.PROJECT)
				&& !category.equals(ConfigInfo.ENV)
				&& !category.equals(ConfigInfo.AREA)
				&& !category.equals(ConfigInfo.STATUS)) {
			return;
		}

		Hashtable table = ConfigInfo.getInstance().getHashtable(category);

		handleAction(request, table, category);

		try {
			String action = request.getAttribute("action");
			String key = request.getAttribute("key");

			if ("add".equals(action) && request.mCurrent.get("add") != null) {
				// Surrounding spaces are dropped, e.g. "  Beta " is stored as Beta. A key that is
				// blank after trimming yields an error message instead.
				String s = key;
				s = s.trim();
				if (s.length() > 0) {
					table.put(s, s);
					ConfigInfo.getInstance().updateHashtable(category, table);
				} else {
					request.mCurrent.put("errorMessage",
							"<b>Error: Entry cannot be blank</b>");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String existing = this.buildList(table, category);
		request.mCurrent.put("existing", existing);

		DropdownHashtable dh = (DropdownHashtable) table;
		request.mCurrent.put("menu", dh.getDropdown(""));
		int order = dh.getSortOrder();
		// The table's sort order picks which radio gets checked, e.g. order 1 sets sort1checked.
		String key = "sort" + order + "checked";
		request.mCurrent.put(key, " checked");
	}
}

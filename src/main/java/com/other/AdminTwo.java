/*
 * Admin page for the priority list, whose entries map an integer ID to a value. After the admin
 * and category checks and the inherited handleAction, an add stores the trimmed ID with the posted
 * value and saves the list. The page then gets the existing entries, the menu and the sort marker.
 */
package com.other;

import java.util.Hashtable;

import unnamed.HashtableActionHandler;
import unnamed.RequestHandler;

public class AdminTwo extends HashtableActionHandler implements RequestHandler {
	public static Hashtable mLabels;
	static {
		mLabels = new Hashtable();
		mLabels.put(ConfigInfo.PRIORITY, "Priority");
	}

	public void process(Request request) {
		if (request.mLongTerm.get("ADMIN") == null) {
			request.mCurrent.put("page", "com.other.error");
			request.mCurrent.put("errorMessage", "No Permission");
			return;
		}

		String category = request.getAttribute("category");
		// The heading is set even for other categories, which then return before any table is
		// touched.
		request.mCurrent.put("Category", mLabels.get(category));

		if (!category.equals(ConfigInfo.PRIORITY)) {
			return;
		}

		Hashtable table = ConfigInfo.getInstance().getHashtable(category);

		handleAction(request, table, category);

		try {
			String action = request.getAttribute("action");
			String key = request.getAttribute("key");
			String value = request.getAttribute("value");

			if ("add".equals(action) && request.mCurrent.get("add") != null) {
				String s = key;
				s = s.trim();
				if (s.length() > 0) {
					// For example, " 3 " trims to 3 and is stored with the posted value, while
					// "high" fails parseInt and only an error message is set.
					try {
						// the ID must be an integer
						Integer.parseInt(s);

						table.put(s, value);
						ConfigInfo.getInstance().updateHashtable(category,
								table);
					} catch (NumberFormatException e) {
						request.mCurrent.put("errorMessage",
								"<b>Error: ID must be an integer</b>");
					}
				} else {
					request.mCurrent.put("errorMessage",
							"<b>Error: ID cannot be blank</b>");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// No edit link or link text is passed for the listed priorities.
		String existing = this.buildList(table, category, null, null, true);
		DropdownHashtable dh = (DropdownHashtable) table;
		request.mCurrent.put("existing", existing);
		request.mCurrent.put("menu", dh.getDropdown(""));
		int order = dh.getSortOrder();
		String key = "sort" + order + "checked";
		request.mCurrent.put(key, " checked");
	}
}

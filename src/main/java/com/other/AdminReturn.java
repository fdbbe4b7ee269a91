/*
 * Admin page for return messages. After the admin check and the inherited handleAction, an add
 * loads the record with the posted key or starts a new one, sets its title and notes, saves and
 * registers it, and keeps the return-messages table keyed by title. An edit loads the record so
 * its title and text fill the form. The list of existing messages, the menu and the sort marker
 * are put on the page.
 */
package com.other;

import java.util.Hashtable;

import unnamed.HashtableActionHandler;
import unnamed.RequestHandler;
import unnamed.ReturnRecord;

public class AdminReturn extends HashtableActionHandler implements
		RequestHandler {

	public void process(Request request) {
		if (request.mLongTerm.get("ADMIN") == null) {
			request.mCurrent.put("page", "com.other.error");
			request.mCurrent.put("errorMessage", "No Permission");
			return;
		}

		ConfigInfo info = ConfigInfo.getInstance();
		String category = ConfigInfo.RETURN_MESSAGES;
		Hashtable table = info.getHashtable(category);
		ReturnRecord rm = null;
		String action = request.getAttribute("action");

		handleAction(request, table, category);

		try {
			if ("add".equals(action) && request.mCurrent.get("add") != null) {
				rm = BugManager.getReturnMessage(request.getAttribute("key"));
				if (rm == null) {
					rm = new ReturnRecord();
				}

				if (rm != null) {
					// The title before the change is kept so a rename can be detected once the new
					// title is set.
					String oldTitle = rm.title;
					rm.title = request.getAttribute("name");
					rm.notes = request.getAttribute("message");
					rm.save();

					BugManager.addReturnMessage(rm);

					// Adds/updates the key of the currently edited return message; a renamed one
					// leaves its old title.
					table.put(rm.title, rm.title);
					// On a rename, e.g. from Late to Delayed, the table ends up holding Delayed
					// and not Late, and BugManager's by-name map drops Late too.
					if (!oldTitle.equals(rm.title)) {
						table.remove(oldTitle);
						BugManager.returnMessagesByName.remove(oldTitle);
					}

					// Save the return messages table
					ConfigInfo.getInstance().updateHashtable(
							ConfigInfo.RETURN_MESSAGES, table);
				}
				rm = null;
			} else if ("edit".equals(action)) {
				rm = BugManager
						.getReturnMessage((String) request.mCurrent.get("key"));
				if (rm != null) {
					request.mCurrent.put("origKey", rm.title);
					request.mCurrent.put("origMessage", rm.notes);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		DropdownHashtable dh = (DropdownHashtable) table;
		// Each message is listed with an edit link back to this handler.
		String existing = this.buildList(table, category,
				"com.other.AdminReturn&action=edit",
				"<SUB sEditReturnMessage>");
		request.mCurrent.put("existing", existing);
		request.mCurrent.put("menu", dh.getDropdown(""));
		int order = dh.getSortOrder();
		String key = "sort" + order + "checked";
		request.mCurrent.put(key, "checked");
	}
}

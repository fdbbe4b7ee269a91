/*
 * Admin page for user accounts. After the admin check and the inherited handleAction, an add
 * stores the user under its key with an encoded password tagged with the account type, saves the
 * users table, and creates a profile when an email address or group name was given. The existing
 * users are listed with links to the profile editor, and the menu and sort marker are put on the
 * page.
 */
package com.other;

import java.util.Hashtable;

import unnamed.HashtableActionHandler;
import unnamed.PasswordEncoder;
import unnamed.RequestHandler;

public class AdminUsers extends HashtableActionHandler implements RequestHandler {
	public void process(Request request) {
		if (request.mLongTerm.get("ADMIN") == null) {
			request.mCurrent.put("page", "com.other.error");
			request.mCurrent.put("errorMessage", "No Permission");
			return;
		}

		Hashtable table = ConfigInfo.getInstance().getHashtable(
				ConfigInfo.USERS);

		String action = request.getAttribute("action");
		String key = request.getAttribute("key");
		String value = request.getAttribute("value");
		String userType = request.getAttribute("userType");
		String emailAddress = request.getAttribute("emailAddress");
		String groupName = request.getAttribute("groupName");

		String listType = ConfigInfo.USERS;

		handleAction(request, table, listType);

		try {
			if ("add".equals(action) && request.mCurrent.get("add") != null) {
				// The password is encoded from the posted value with an empty first argument. The
				// admin and readonly types add a suffix after ||, e.g. encoded text E becomes
				// E||admin, while any other type stores E alone.
				String password = PasswordEncoder.encode("", value);

				if (userType != null && userType.equals("admin")) {
					password = password + "||admin";
				} else if (userType != null && userType.equals("readonly")) {
					password = password + "||readonly";
				}

				// An existing key is replaced, so adding a user again overwrites its password and
				// type.
				table.put(key, password);
				ConfigInfo.getInstance().updateHashtable(
						listType, table);
				
				// also create a new profile (if email address or group name
				// is not null)
				UserProfile profile = null;
				// A profile is built only if at least one of the two fields is non-empty, and init
				// runs once, whichever field starts the profile.
				if (emailAddress != null && emailAddress.length() > 0) {
					profile = new UserProfile();
					profile.init(key);
					profile.mEmailAddress = emailAddress;
				}
				if (groupName != null && groupName.length() > 0) {
					if (profile == null) {
						profile = new UserProfile();
						profile.init(key);
					}
					profile.mGroupName = groupName;
				}
				// The profile is registered with BugManager before it is stored.
				if (profile != null) {
					BugManager.addUserProfile(profile);
					profile.store();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			request.mCurrent.put("errorMessage", "<SUB sErrorEditingProperties>");
		}

		String listName = ConfigInfo.USERS;
		String href = "com.other.EditProfile";
		String changeMessage = "<SUB sEditProfile>";
		String existing = this.buildList(table, listName, href, changeMessage);

		DropdownHashtable dh = (DropdownHashtable) table;
		// Called after buildList and before getDropdown, so only the menu is built with this
		// setting on.
		dh.hideVals(true);
		request.mCurrent.put("existing", existing);
		request.mCurrent.put("menu", dh.getDropdown(""));
		int order = dh.getSortOrder();
		String sortKey = "sort" + order + "checked";
		request.mCurrent.put(sortKey, " checked");
	}
}

/*
 * Edits which columns a user's bug list shows, along with font size and detail order, and saves
 * them in the user's profile. With a "key" parameter it edits that user's profile after an access
 * check, creating and initialising a profile if none exists; otherwise it edits the session's own
 * profile.
 */
package com.other;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.RequestHandler;

public class EditColumn implements RequestHandler {
	
	public void process(Request request) {
		try {
			String select = request.getAttribute("key");
			UserProfile up;
			if (select != null && select.length() > 0) {
				if (!EditProfile.hasAccess(request, select)) {
					request.mCurrent.put("errorMessage", "Permission denied");
					return;
				}
				
				up = BugManager.getUserProfile(select);
				if (up == null) {
					up = new UserProfile();
					up.init(select);
				}
			} else {
				up = (UserProfile) request.mLongTerm.get("userProfile");
			}

			Vector menu = up.mMenu;
			if (request.mCurrent.get("Submit") != null) {
				menu = new Vector();
				// Built-in columns arrive as checkboxes named "1" to "19" and are stored as
				// Integers.
				for (int i = 1; i <= 19; i++) {
					Integer integer = new Integer(i);
					if (request.mCurrent.get(integer.toString()) != null)
						menu.addElement(integer);
				}
				
				Hashtable outsideFields = ConfigInfo.getInstance().getHashtable(ConfigInfo.FIELDS);
				Hashtable insideFields = BugManager.getFieldTable();
				Enumeration fieldNames = outsideFields.elements();
				while (fieldNames.hasMoreElements()) {
					UserField outsideField = (UserField)insideFields.get(fieldNames.nextElement());
					// Custom fields use 100 plus the field id, so a field with mId 5 becomes
					// checkbox "105" and menu entry 105; the sum is taken before the string join.
					if (request.mCurrent.get(100 + outsideField.mId + "") != null)
						menu.addElement(new Integer(100 + outsideField.mId));
				}
				
				up.mMenu = menu;

				try {
					// A missing or non-numeric fontSize is printed and the old size is kept.
					up.mSize = Integer.parseInt((String) request.mCurrent.get("fontSize"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (request.mCurrent.get("detailOrder") != null)
					up.mDetailReversed = true;
				else
					up.mDetailReversed = false;
				
				up.store();
				request.mCurrent.put("errorMessage", "<SUB sColumnPreferencesUpdated>");
			}

			// Sets a "<n>checked" marker for columns 0 to 19 so the template ticks the boxes held
			// in menu.
			for (int i = 0; i <= 19; i++) {
				Integer integer = new Integer(i);
				if (menu.contains(integer))
					request.mCurrent.put(integer.toString() + "checked", " CHECKED ");
				else
					request.mCurrent.put(integer.toString() + "checked", "");
			}
			
			request.mCurrent.put("customFields", UserField.getColumnSettings(menu));
			request.mCurrent.put("fontSize", Integer.toString(up.mSize));

			if (up.mDetailReversed)
				request.mCurrent.put("detailOrderChecked", " CHECKED ");
			
			return;
			
		} catch (Exception e) {
			e.printStackTrace();
			request.mCurrent.put("errorMessage", "<SUB sErrorEditingProperties>");
		}
	}
}

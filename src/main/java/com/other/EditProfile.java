/*
 * Handles the profile form for the account named by the key attribute. hasAccess admits an
 * administrator for any key, or a logged-in user for their own key. process then applies at most
 * one change, picked by which flag is present in the current request values, and runs EditColumn
 * through the handler chain. It then fills the template values and selects the EditProfile page.
 */
package com.other;

import java.util.Hashtable;

import unnamed.RequestHandler;

public class EditProfile implements RequestHandler {

	/**
	 * A null key or a missing login always denies access; otherwise the login value must equal the
	 * key exactly, with case counting.
	 */
	public static boolean hasAccess(Request request, String key) {
		if (key == null || request.mLongTerm.get("login") == null) {
			return false;
		}

		// if logged in as administrator, allow any profile
		if (request.mLongTerm.get("ADMIN") != null) {
			return true;
		}
		if (request.mLongTerm.get("login").equals(key) == false) {
			return false;
		}
		return true;
	}

	public void process(Request request) {
		try {
			String action = request.getAttribute("action");
			String key = request.getAttribute("key");

			// A denied request only gets ERROR set and returns at once; no page is chosen here.
			if (hasAccess(request, key) == false) {
				request.mCurrent.put("ERROR", "Access not Allowed.");
				return;
			}

			if (action == null) {
				action = "";
			}

			if (request.mCurrent.get("changePassword") != null) {
				request.mCurrent.put("page", "com.other.ChangePasswordResult");
				HttpHandler.getInstance().processChain(request);
			} else if (request.mCurrent.get("changeColumns") != null) {
				request.mCurrent.put("page", "com.other.EditColumn");
				request.mCurrent.put("Submit", "Submit");
				HttpHandler.getInstance().processChain(request);
			} else if (request.mCurrent.get("changeEmailAddress") != null) {
				// get/create user's profile
				UserProfile user = BugManager.getUserProfile(key);
				// A user without a stored profile gets a new one initialised with the key, so the
				// update is still stored.
				if (user == null) {
					user = new UserProfile();
					user.init(key);
				}
				user.mEmailAddress = request.getAttribute("emailAddress");
				user.store();
				request.mCurrent.put("errorMessage", "Email Address Updated" );
			} else if (request.mCurrent.get("changeGroup") != null) {
				if (request.mLongTerm.get("ADMIN") == null) {
					request.mCurrent.put("errorMessage", "Cannot update group");
				} else {
					// get/create user's profile
					UserProfile user = BugManager.getUserProfile(key);
					if (user == null) {
						user = new UserProfile();
						user.init(key);
					}
					user.mGroupName = request.getAttribute("groupName");
					user.store();
					request.mCurrent.put("errorMessage", "Group Updated" );
				}
			} else if (request.mCurrent.get("changeUserType") != null ) {
				// Get the users hashtable
				if (request.mLongTerm.get("ADMIN") == null) {
					request.mCurrent.put("errorMessage", "Cannot update user type");
					// Returning here skips the form setup below and the final page selection.
					return;
				}

				String type = request.getAttribute("userType");
				Hashtable users = ConfigInfo.getInstance().getHashtable(ConfigInfo.USERS);
				String userAndRole = (String)users.get(key);
				// Stored values have the form base or base||role. The part before the first || is
				// kept and the new role appended: "x||readonly" with type admin becomes
				// "x||admin", while any other type leaves just "x".
				if (userAndRole != null && type != null) {
					int ptr = userAndRole.indexOf("||");
					String password;
					if (ptr >= 0) {
						password = userAndRole.substring(0,ptr);
					} else {
						password = userAndRole;
					}
					if (type.equals("admin")) {
						password = password + "||admin";
					} else if (type.equals("readonly")) {
						password = password + "||readonly";
					}
					users.put(key, password);
					ConfigInfo.getInstance().updateHashtable(ConfigInfo.USERS, users);
					request.mCurrent.put("errorMessage", "User Type Updated." );
				} else {
					request.mCurrent.put("errorMessage", "Error changing user type.");
				}
			}

			if (request.mLongTerm.get("ADMIN") == null) {
				// Wrapping a section in <!-- and --> turns it into an HTML comment, which hides
				// the user-type controls.
				request.mCurrent.put("changeUserType1", "<!--");
				request.mCurrent.put("changeUserType2", "-->");
			}

			// If the user is not admin or there are no groups, then no change
			if (request.mLongTerm.get("ADMIN") == null || ConfigInfo.getInstance().getHashtable(ConfigInfo.GROUPS).size() <= 1) {
				request.mCurrent.put("changeGroup1", "<!--");
				request.mCurrent.put("changeGroup2", "-->");
			}

			request.mCurrent.put("page", "com.other.EditColumn");
			HttpHandler.getInstance().processChain(request);

			// The profile is read after any update, so the form shows the stored email, or an
			// empty string when there is none.
			UserProfile user = BugManager.getUserProfile(key);
			if (user != null && user.mEmailAddress != null) {
				request.mCurrent.put("emailAddress", user.mEmailAddress);
			} else {
				request.mCurrent.put("emailAddress", "");
			}

			// Any role other than admin or readonly marks the normal choice.
			String role = Login.getUserRole(key);
			if (Login.adminRole.equals(role)) {
				request.mCurrent.put("adminChecked", "CHECKED");
			} else if (Login.readonlyRole.equals(role)) {
				request.mCurrent.put("readonlyChecked", "CHECKED");
			} else {
				request.mCurrent.put("normalChecked", "CHECKED");
			}

			// get the group list dropdowns
			String groupName = null;
			if (user != null) {
				groupName = user.mGroupName;
			}
			String groupList = ConfigInfo.getInstance().getDropdown(ConfigInfo.GROUPS, groupName);
			request.mCurrent.put("groupList", groupList);

		} catch (Exception e) {
			// The page is still set below, because that line sits outside the try.
			e.printStackTrace();
			request.mCurrent.put("errorMessage", "Error Occured" );
		}

		request.mCurrent.put("page", "com.other.EditProfile");
	}

}

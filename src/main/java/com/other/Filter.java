/*
 * Builds the data for the filter editing page. It puts select menus of the user's own filters and
 * of the system filters into the long-term map. When the edit or sys_edit button was pressed, it
 * loads the chosen filter and copies its fields into the per-request map under "fs." keys;
 * otherwise it sets default operator choices. It then builds dropdowns from ConfigInfo, limited to
 * the projects and users of the session's group. Whether "ADMIN" is set in the long-term map
 * decides the system filter buttons and the admin section.
 */
package com.other;

import java.util.Hashtable;
import java.util.Vector;

import unnamed.RequestHandler;

public class Filter implements RequestHandler {

	public void process( Request request ) {
		// Requires a UserProfile stored under "userProfile" in the long-term map; its login id
		// selects the user's own filters.
		Vector fs = BugManager.getFiltersForUser(((UserProfile)request.mLongTerm.get("userProfile")).mLoginId);
		if ( fs != null && fs.size() > 0 ) {
			StringBuffer sb = new StringBuffer("&nbsp;&nbsp;<select name=\"fs\">");
			for ( int i = 0; i < fs.size(); i++ ) {
				FilterStruct f = (FilterStruct)fs.elementAt(i);
				sb.append("<option value=\"" + f.mFilterId + "\">" + MainMenu.escapeHtml(f.mFilterName));
			}
			sb.append("</select>");
			sb.append("&nbsp;&nbsp;");
			sb.append("<input type=\"submit\" name=\"edit\" value=\"<SUB sEdit>\">");
			sb.append("&nbsp;");
			sb.append("<input type=\"submit\" name=\"delete\" value=\"<SUB sDelete>\">");
			request.mLongTerm.put("userFilterMenu", sb.toString());
		} else {
			// With no filters, the menu is just the sEmpty token, so no select or buttons appear.
			request.mLongTerm.put("userFilterMenu", "<SUB sEmpty>");
		}
		fs = BugManager.getSystemFilters();
		if ( fs != null && fs.size() > 0 ) {
			// System filters use the select name "sys_fs" and a "* " prefix on each name to set
			// them apart from the user's own filters.
			StringBuffer sb = new StringBuffer("&nbsp;&nbsp;<select name=\"sys_fs\">");
			for ( int i = 0; i < fs.size(); i++ ) {
				FilterStruct f = (FilterStruct)fs.elementAt(i);
				sb.append("<option value=\"" + f.mFilterId + "\">* " + MainMenu.escapeHtml(f.mFilterName));
			}
			sb.append("</select>");
			// Only admins get edit and delete buttons for system filters; others can only pick
			// one.
			if ( request.mLongTerm.get("ADMIN") != null ) {
				sb.append("&nbsp;&nbsp;");
				sb.append("<input type=\"submit\" name=\"sys_edit\" value=\"<SUB sEdit>\">");
				sb.append("&nbsp;");
				sb.append("<input type=\"submit\" name=\"sys_delete\" value=\"<SUB sDelete>\">");
			}
			request.mLongTerm.put("systemFilterMenu", sb.toString());
		} else {
			request.mLongTerm.put("systemFilterMenu", "<SUB sEmpty>");
		}

		FilterStruct showFs = null;
		// For a blank new filter form, operator option 3 is preselected for each of the four
		// fields, e.g. the key mPriorityOp3 is set to "selected".
		if ( request.mCurrent.get("edit") == null && request.mCurrent.get("sys_edit") == null) {
			// Set default operators
			request.mCurrent.put("mPriorityOp3", "selected");
			request.mCurrent.put("mDateEnteredOp3", "selected");
			request.mCurrent.put("mRequestedDueDateOp3", "selected");
			request.mCurrent.put("mActualCompletionDateOp3", "selected");
		} else {
			// Set data fields
			try {
				// For sys_edit, "fs" already holds the sys_fs value copied there by FilterBugs; if
				// parsing fails here, the catch below leaves showFs null and the page shows the
				// blank form.
				FilterStruct fs1 = BugManager.getFilter(Integer.parseInt((String)request.mCurrent.get("fs")));
				showFs = fs1;
				// The three free-text fields copied here are then replaced by HTML-escaped
				// versions so typed markup is shown as text.
				HttpHandler.populateObject(request.mCurrent,"fs.",fs1);
				// the typed texts are shown as text
				for ( String key : new String[] {"fs.mFilterName", "fs.mSubject", "fs.mBody"} )
					request.mCurrent.put(key, MainMenu.escapeHtml(request.getAttribute(key)));
				// -1 marks an unset number, so these fields are shown empty rather than as -1.
				if ( fs1.mBugId == -1 )
					request.mCurrent.put("fs.mBugId","");
				if ( fs1.mActualHours == -1.0 )
					request.mCurrent.put("fs.mActualHours","");
				if ( fs1.mEstimatedHours == -1.0 )
					request.mCurrent.put("fs.mEstimatedHours","");
				if ( fs1.mPercentComplete == -1.0 )
					request.mCurrent.put("fs.mPercentComplete","");
				if ( fs1.mParent == -1.0 ) {
				  request.mCurrent.put("fs.mParent","");
				}
				// put operations and values
				request.mCurrent.put("mPriorityOp" + fs1.mPriorityOp,"selected");
				request.mCurrent.put("mDateEnteredOp" + fs1.mDateEnteredOp,"selected");
				request.mCurrent.put("mRequestedDueDateOp" + fs1.mRequestedDueDateOp,"selected");
				request.mCurrent.put("mActualCompletionDateOp" + fs1.mActualCompletionDateOp,"selected");
				request.mCurrent.put("fs.mRequestedDueDate",ModifyBug.fixDateInput(fs1.mRequestedDueDate));
				request.mCurrent.put("fs.mActualCompletionDate",ModifyBug.fixDateInput(fs1.mActualCompletionDate));
				request.mCurrent.put("fs.mDateEntered",ModifyBug.fixDateInput(fs1.mDateEntered));
				// Handle statuses
				if ( fs1.mStatus != null && fs1.mStatus.size() > 0 ) {
					for ( int i = 0; i < fs1.mStatus.size(); i++ ) {
						request.mCurrent.put("fs.mStatus" + (i+1), fs1.mStatus.elementAt(i));
					}
				}
			} catch ( Exception e ) { e.printStackTrace(); }
		}
	
		ConfigInfo ci = ConfigInfo.getInstance();
		// The group's project and user sets are null for the default group id.
		Group group = (Group)request.mLongTerm.get("group");		
		request.mCurrent.put("areaDropdown", ci.getDropdown("area", request.getAttribute("fs.mArea")));
		// A loaded filter supplies its own project value; otherwise the submitted fs.mProject
		// attribute is used.
		if ( showFs != null ) {
			request.mCurrent.put("projectDropdown", ci.getDropdown("project", "", showFs.mProject, group.getProjectSet()));
		} else {
			request.mCurrent.put("projectDropdown", ci.getDropdown("project", request.getAttribute("fs.mProject"), null, group.getProjectSet()));
		}
		request.mCurrent.put("userDropdown", ci.getDropdown("users", request.getAttribute("fs.mAssignedTo"), null, group.getUserSet()));
		request.mCurrent.put("userDropdownEnteredBy", ci.getDropdown("users", request.getAttribute("fs.mEnteredBy"), null, group.getUserSet()));
		request.mCurrent.put("envDropdown", ci.getDropdown("env", request.getAttribute("fs.mEnvironment")));
		request.mCurrent.put("priDropdown", ci.getDropdown("pri", request.getAttribute("fs.mPriority")));
		
		Vector v = new Vector();
		// Runs only when a filter was loaded, so a new form has no status preselected.
		for ( int i = 1; showFs != null && showFs.mStatus != null && i <= showFs.mStatus.size(); i++ ) {
			v.addElement(request.getAttribute("fs.mStatus"+i));
		}
		request.mCurrent.put("statusDropdown", ci.getDropdown("status", v));
		Hashtable h = ConfigInfo.getInstance().getHashtable(ConfigInfo.STATUS);
		// The list is sized to the number of configured statuses so all show at once.
		request.mCurrent.put("statusDropdownSize","size=" + h.size());
		request.mCurrent.put("customFields",UserField.getCustomRows( null, false, UserField.ALL_FIELD, true));
	
		// For non-admins, the admin section of the page is wrapped in HTML comment markers, which
		// hides it.
		if ( request.mLongTerm.get("ADMIN") == null ) {
			request.mCurrent.put("adminCommentStart", "<!--");
			request.mCurrent.put("adminCommentEnd", "-->");
		} else {
			// The literal value CURRENT_USER in the filter marks the matching current-user option
			// as selected.
			if ( showFs != null && showFs.mAssignedTo != null && showFs.mAssignedTo.equals("CURRENT_USER") ) {
				request.mCurrent.put("cuAssignedToSELECTED","SELECTED");
			}
			if ( showFs != null && showFs.mEnteredBy != null && showFs.mEnteredBy.equals("CURRENT_USER") ) {
				request.mCurrent.put("cuEnteredBySELECTED","SELECTED");
			}
		}
	}

}

/*
 * Runs the admin page for groups. On add it creates or updates a Group with its projects,
 * subgroups and internal-visibility flag, saves it, lists it in the GROUPS config, then assigns
 * the chosen users. Edit loads the group so the form is filled. Either way, the rest of process
 * then builds the member list, the users not in the group, the project and group dropdowns, the
 * existing list and the menu. The local group carries the chosen group from the action branch into the
 * rendering steps.
 */
package com.other;

import java.util.Hashtable;
import java.util.Vector;

import unnamed.HashtableActionHandler;
import unnamed.RequestHandler;

public class AdminGroup extends HashtableActionHandler implements RequestHandler{

	public void process( Request request ) {
		
		if(request.mLongTerm.get("ADMIN") == null){
    	   request.mCurrent.put("page","com.other.error");
           request.mCurrent.put("errorMessage","No Permission");
    	   return;
        }
		
		ConfigInfo configInfo = ConfigInfo.getInstance();
		String configKey = ConfigInfo.GROUPS;
		Hashtable configHash = configInfo.getHashtable(configKey);		
		Group group = null;
	    String action = request.getAttribute("action");
		
		handleAction(request,configHash,configKey);
				
		try {
			// The default group (Group.DEFAULTID) is never updated: group becomes null, so its fields
			// are left alone, but the listed users are still processed.
			if("add".equals(action) && (request.mCurrent.get("add") != null)) {
				group = BugManager.getGroup( request.getAttribute("key") );
				if (group == null) {
					group = new Group();
				} else if (Group.DEFAULTID.equals( group.mGroupId ) ) {
					group = null;
				}
				
				if (group != null) {
					group.mGroupName = request.getAttribute("key");
					String[] projects = request.getAttributes("projectList");
					String[] groups = request.getAttributes("groupList");
					// Project and subgroup lists are replaced only when the request sends them; an
					// absent attribute keeps the old lists.
					if (projects != null) {
						group.mProjectList.setSize(0);
						for (int i = 0; i < projects.length; i++) {
							group.mProjectList.addElement(projects[i]);
						}
					}
					
					if (groups != null) {
						group.mGroupList.setSize(0);
						for (int i = 0; i < groups.length; i++) {
							group.mGroupList.addElement(groups[i]);
						}					
					}
					
					// Any non-empty canSeeInternalFalse hides internal items; an absent or empty
					// value allows them.
					String internal = request.getAttribute("canSeeInternalFalse");
					
					if (internal != null && internal.length() > 0) {
						group.mCanSeeInternal = false;
					} else {
						group.mCanSeeInternal = true;
					}
								
					group.store();
					BugManager.addGroup( group );
					configHash.put(group.mGroupName,group.mGroupName);
					ConfigInfo.getInstance().updateHashtable(ConfigInfo.GROUPS, configHash);
				}
				
				// Each chosen user gets the group's name, and an unknown user gets a new profile
				// from init. With group null, as for the default group, the user's group name is set
				// to null.
				String[] users = request.getAttributes("userList");
				if (users != null) {
					for (int i = 0; i < users.length; i++) {
						String user = users[i];
						UserProfile up = BugManager.getUserProfile(user);
						if (up == null) {
							up = new UserProfile();
							up.init(user);
						}
						
						if (group == null) {
							up.mGroupName = null;
						} else {
							up.mGroupName = group.mGroupName;
						}
						
						up.store();
					}
				}
				
				// Clearing group after an add makes the page show an empty form, with no member list
				// and no preselected projects.
				group = null;
			} else if ("edit".equals(action) ) {
				group = BugManager.getGroup((String) request.mCurrent.get("key"));
				if(group != null) {
					request.mCurrent.put("origKey",group.mGroupName);
				}
			} 
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		Vector users = null;
		Vector projects = null;
		Vector groups = null;
		
		if (group != null) {
			users = group.getUsers();
			projects = group.mProjectList;
			groups = group.mGroupList;
			
			if (!group.mCanSeeInternal) {
				request.mCurrent.put("canSeeInternalFalseChecked","checked");
			}
		}
		
		StringBuffer buff = new StringBuffer("");
		// The member list and its heading appear only when the group has at least one user.
		if (users!= null && users.size() > 0) {
			for (int i = 0; i < users.size(); i++) {
				buff.append("<li>" + users.elementAt(i) + "\n");
			}
			request.mCurrent.put("currentUserList",buff.toString());
			request.mCurrent.put("displayCurrentList","<SUB sCurrentUserList><ul><SUB currentUserList></ul>");

		}

		// The user options come from getUsersNotInGroup given the current member list, which is
		// null when no group is loaded.
		users = BugManager.getUsersNotInGroup( users );
		buff = new StringBuffer("");
		for (int i = 0; i < users.size(); i++) {
			buff.append("<option>" + users.elementAt(i) + "\n");
		}
		request.mCurrent.put("userList",buff.toString());
		
		// With no group loaded, projects and groups are null when passed to getDropdown.
		request.mCurrent.put("projectList", configInfo.getDropdown(ConfigInfo.PROJECT,projects ));
		
		request.mCurrent.put("groupList",configInfo.getDropdown(ConfigInfo.GROUPS,groups ));
		
		
		DropdownHashtable groupsAll = ( DropdownHashtable ) configHash;

		String existing = buildList(configHash,configKey,"com.other.AdminGroup&action=edit","<SUB sEditGroup>");
		request.mCurrent.put("existing",existing);
		
		request.mCurrent.put("menu",  groupsAll.getDropdown(""));
		int sort = groupsAll.getSortOrder();		
		request.mCurrent.put("sort" + sort + "checked","checked");

	}

}

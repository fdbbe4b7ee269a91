/*
 * Runs the admin page for groups. On add it creates or updates a Group with its projects,
 * subgroups and internal-visibility flag, saves it, lists it in the GROUPS config, then assigns
 * the chosen users. Edit loads the group so the form is filled. Either way, the rest of process
 * then builds the member list, the users not in the group, the project and group dropdowns, the
 * existing list and the menu. The local u carries the chosen group from the action branch into the
 * rendering steps.
 */
package com.other;

import java.util.Hashtable;
import java.util.Vector;

import unnamed.HashtableActionHandler;
import unnamed.RequestHandler;

public class AdminGroup extends HashtableActionHandler implements RequestHandler{

	public void process( Request mainObj ) {
		
		if(mainObj.mLongTerm.get("ADMIN") == null){
    	   mainObj.mCurrent.put("page","com.other.error");
           mainObj.mCurrent.put("errorMessage","No Permission");
    	   return;
        }
		
		ConfigInfo configInfo = ConfigInfo.getInstance();
		String configKey = ConfigInfo.GROUPS;
		Hashtable configHash = configInfo.getHashtable(configKey);		
		Group u = null;
	    String action = mainObj.getAttribute("action");
		
		handleAction(mainObj,configHash,configKey);
				
		try {
			// The default group (Group.DEFAULTID) is never updated: u becomes null, so its fields
			// are left alone, but the listed users are still processed.
			if("add".equals(action) && (mainObj.mCurrent.get("add") != null)) {
				u = BugManager.getGroup( mainObj.getAttribute("key") );
				if (u == null) {
					u = new Group();
				} else if (Group.DEFAULTID.equals( u.mGroupId ) ) {
					u = null;
				}
				
				if (u != null) {
					u.mGroupName = mainObj.getAttribute("key");
					String[] projects = mainObj.getAttributes("projectList");
					String[] groups = mainObj.getAttributes("groupList");
					// Project and subgroup lists are replaced only when the request sends them; an
					// absent attribute keeps the old lists.
					if (projects != null) {
						u.mProjectList.setSize(0);
						for (int i = 0; i < projects.length; i++) {
							u.mProjectList.addElement(projects[i]);
						}
					}
					
					if (groups != null) {
						u.mGroupList.setSize(0);
						for (int i = 0; i < groups.length; i++) {
							u.mGroupList.addElement(groups[i]);
						}					
					}
					
					// Any non-empty canSeeInternalFalse hides internal items; an absent or empty
					// value allows them.
					String internal = mainObj.getAttribute("canSeeInternalFalse");
					
					if (internal != null && internal.length() > 0) {
						u.mCanSeeInternal = false;
					} else {
						u.mCanSeeInternal = true;
					}
								
					u.store();
					BugManager.addGroup( u );
					configHash.put(u.mGroupName,u.mGroupName);
					ConfigInfo.getInstance().updateHashtable(ConfigInfo.GROUPS, configHash);
				}
				
				// Each chosen user gets the group's name, and an unknown user gets a new profile
				// from init. With u null, as for the default group, the user's group name is set
				// to null.
				String[] users = mainObj.getAttributes("userList");
				if (users != null) {
					for (int i = 0; i < users.length; i++) {
						String user = users[i];
						UserProfile up = BugManager.getUserProfile(user);
						if (up == null) {
							up = new UserProfile();
							up.init(user);
						}
						
						if (u == null) {
							up.mGroupName = null;
						} else {
							up.mGroupName = u.mGroupName;
						}
						
						up.store();
					}
				}
				
				// Clearing u after an add makes the page show an empty form, with no member list
				// and no preselected projects.
				u = null;
			} else if ("edit".equals(action) ) {
				u = BugManager.getGroup((String) mainObj.mCurrent.get("key"));
				if(u != null) {
					mainObj.mCurrent.put("origKey",u.mGroupName);
				}
			} 
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		String s = ( String ) mainObj.mCurrent.get("groupId");
		
		Vector users = null;
		Vector projects = null;
		Vector groups = null;
		
		if (u != null) {
			users = u.getUsers();
			projects = u.mProjectList;
			groups = u.mGroupList;
			
			if (!u.mCanSeeInternal) {
				mainObj.mCurrent.put("canSeeInternalFalseChecked","checked");
			}
		}
		
		StringBuffer buff = new StringBuffer("");
		// The member list and its heading appear only when the group has at least one user.
		if (users!= null && users.size() > 0) {
			for (int i = 0; i < users.size(); i++) {
				buff.append("<li>" + users.elementAt(i) + "\n");
			}
			mainObj.mCurrent.put("currentUserList",buff.toString());
			mainObj.mCurrent.put("displayCurrentList","<SUB sCurrentUserList><ul><SUB currentUserList></ul>");

		}

		// The user options come from getUsersNotInGroup given the current member list, which is
		// null when no group is loaded.
		users = BugManager.getUsersNotInGroup( users );
		buff = new StringBuffer("");
		for (int i = 0; i < users.size(); i++) {
			buff.append("<option>" + users.elementAt(i) + "\n");
		}
		mainObj.mCurrent.put("userList",buff.toString());
		
		// With no group loaded, projects and groups are null when passed to getDropdown.
		mainObj.mCurrent.put("projectList", configInfo.getDropdown(ConfigInfo.PROJECT,projects ));
		
		mainObj.mCurrent.put("groupList",configInfo.getDropdown(ConfigInfo.GROUPS,groups ));
		
		
		DropdownHashtable groupsAll = ( DropdownHashtable ) configHash;

		String tempConfig = buildList(configHash,configKey,"com.other.AdminGroup&action=edit","<SUB sEditGroup>");
		mainObj.mCurrent.put("existing",tempConfig);
		
		mainObj.mCurrent.put("menu",  groupsAll.getDropdown(""));
		int sort = groupsAll.getSortOrder();		
		mainObj.mCurrent.put("sort" + sort + "checked","checked");

	}

}

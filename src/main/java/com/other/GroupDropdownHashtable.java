/*
 * Builds a group dropdown as its parent does, but selects the master group when the given name is
 * null or names no known group.
 */
package com.other;

import java.util.Vector;

public class GroupDropdownHashtable extends DropdownHashtable {
	public GroupDropdownHashtable() {
		super();
	}
	
	public String getDropdown(String selected, Vector onlyTheseValues, Vector alsoTheseValues) {
		if ( selected == null || BugManager.getGroup(selected) == null ) {
			selected = Group.MASTERGROUP;
		}
		return super.getDropdown(selected, onlyTheseValues, alsoTheseValues);
	}
}

/*
 * Prepares the new-bug form by filling the dropdowns with no selection, limiting projects and
 * users to the session group's sets, and adding blank custom-field rows. When the license bug
 * limit is reached, the page switches to the error page with the demo message.
 */
package com.other;

import unnamed.LicenseManager;
import unnamed.RequestHandler;

public class NewBug implements RequestHandler
{

	public NewBug()
	{
	}
	public void process(Request aRequest)
	{
		Group g = (Group)aRequest.mLongTerm.get("group");
		ConfigInfo info=ConfigInfo.getInstance();
		aRequest.mCurrent.put("areaDropdown", info.getDropdown("area",""));
		aRequest.mCurrent.put("projectDropdown", info.getDropdown("project","",null,g.getProjectSet()));
		aRequest.mCurrent.put("userDropdown", info.getDropdown("users","",null,g.getUserSet()));
		aRequest.mCurrent.put("envDropdown", info.getDropdown("env",""));
		DropdownHashtable h=(DropdownHashtable) info.getHashtable(ConfigInfo.PRIORITY);
		// Priority "3" is preselected only when the priority table is sorted by key; otherwise
		// nothing is selected.
		String sel="3";
		if (h.getSortOrder()!=DropdownHashtable.KEY)
			sel="";
		aRequest.mCurrent.put("priDropdown", info.getDropdown("pri",sel));
		if (LicenseManager.getInstance().isBugLimitReached()) {
			aRequest.mCurrent.put("errorMessage","<SUB fDemoMessage>");
			aRequest.mCurrent.put("page","com.other.error");
		}
		aRequest.mCurrent.put("customFields", UserField.getCustomRows(null,false,UserField.ALL_FIELD,false));
	}
}

package com.other;

import java.util.Vector;

import unnamed.RequestHandler;
import unnamed.SetDefinition;

public class FilterBugs implements RequestHandler {
	public void process(Request request) {
		@SuppressWarnings("unused")
		ConfigInfo ci = ConfigInfo.getInstance();
		Integer id = null;
		SetDefinition setDef = (SetDefinition)request.mLongTerm.get("SetDefinition");
		FilterStruct fs1 = setDef.filter;
		boolean hideClosed = fs1.mHideClosed;
		if ( request.mCurrent.get("run") != null || request.mCurrent.get("run.x") != null ) { // Run an existing filter
			fs1 = BugManager.getFilter(Integer.parseInt((String)request.mCurrent.get("fs")));
			fs1.mHideClosed = hideClosed;
			setDef.filter = fs1;
		} else if ( request.mCurrent.get("edit") != null || request.mCurrent.get("sys_edit") != null ) { // Edit a filter
			if ( request.mCurrent.get("sys_edit") != null ) {
				request.mCurrent.put("fs", request.mCurrent.get("sys_fs"));
			}
			request.mCurrent.put("page", "com.other.Filter");
			HttpHandler.getInstance().processChain(request);
			return;
		} else if ( request.mCurrent.get("delete") != null || request.mCurrent.get("sys_delete") != null ) { // Delete a filter
			if ( request.mCurrent.get("sys_delete") != null ) {
				request.mCurrent.put("fs", request.mCurrent.get("sys_fs"));
			}
			try {
				// only an admin, or the owner of a filter that is not a system filter, deletes it
				FilterStruct fs = BugManager.getFilter(Integer.parseInt(request.getAttribute("fs")));
				String login = ((UserProfile)request.mLongTerm.get("userProfile")).mLoginId;
				if ( fs != null && (request.mLongTerm.get("ADMIN") != null || (!fs.mSystemFilter && login.equals(fs.mFilterOwner))) )
					BugManager.deleteFilter(fs.mFilterId);
				else
					request.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
				// Regenerate the filter menu with the deleted one missing
				com.other.MainMenu.getFilterMenu(request);
			} catch ( Exception e ) { e.printStackTrace(); }
			request.mCurrent.put("page", "com.other.Filter");
			HttpHandler.getInstance().processChain(request);
			return;
		} else {
			// Filter as it was previously defined
			fs1 = FilterStruct.populateFilterStruct(request);
			fs1.mHideClosed = hideClosed;
			setDef.filter = fs1;
			// Maybe the user wants to save the filter as new
			try {
				if ( fs1.mFilterName != null && fs1.mFilterName.length() > 0 ) {
					fs1.store();
					BugManager.addFilter(fs1);
					// Regenerate the filter menu with the new one added
					com.other.MainMenu.getFilterMenu(request);
				}
			} catch ( Exception e ) {
				e.printStackTrace();
				request.mCurrent.put("errorMessage", "<SUB sErrorEditingProperties>");
			}
		}
		String next = "com.other.MainMenu";
		Vector projectVector = BugManager.getBugList(setDef,request);
		request.mCurrent.put("BUGTABLE", com.other.MainMenu.generateBugTable(projectVector,next,request));
		request.mCurrent.put("FILTER", fs1.toString());
	}
}

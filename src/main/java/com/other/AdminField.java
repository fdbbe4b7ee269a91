/*
 * Runs the admin page for user-defined fields: add or rename a field, prefill the edit form, or
 * remove a field from profiles. Field names live in the FIELDS config hashtable, and UserField
 * objects are held through BugManager. The inherited handleAction gets the same hashtable before
 * the action branches. Last, the existing-field list, the menu and the sort radio are built from
 * that hashtable.
 */
package com.other;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import unnamed.HashtableActionHandler;
import unnamed.RequestHandler;

public class AdminField extends HashtableActionHandler implements RequestHandler{
	
	public void process(Request request ) {
		
		if(request.mLongTerm.get("ADMIN") == null){
    	   request.mCurrent.put("page","com.other.error");
           request.mCurrent.put("errorMessage","No Permission");
    	   return;
        }
		
		ConfigInfo configInfo = ConfigInfo.getInstance();
		String configKey = ConfigInfo.FIELDS;
		Hashtable configHash = configInfo.getHashtable(configKey);		
		UserField u = null;
	    String action = request.getAttribute("action");
		
		handleAction(request,configHash,configKey);
		
		// Type 1 is checked by default; the edit branch swaps in the field's own type.
		request.mCurrent.put("TYPE1SELECTED","CHECKED");
		
		try {
			// Add runs only with the add button. The field is the one kept under "editing" by an
			// earlier edit, else an existing field with the submitted key, else a new one.
			if("add".equals(action) && (request.mCurrent.get("add") != null)) {
				u = new UserField();
				String origName = "";
				if (request.mLongTerm.get("editing") != null) {
					u = ( UserField ) request.mLongTerm.get( "editing" );
					origName = u.mName;
				} else if (BugManager.getField(request.getAttribute("key")) != null) {
					u = BugManager.getField(request.getAttribute("key"));
				}
				
				u.mName = request.getAttribute("key");
				// A missing or non-numeric type makes parseInt throw, caught below, so nothing is
				// stored.
				u.mType = Integer.parseInt(request.getAttribute("type"));
				
				
				if(request.mCurrent.get("keepHistory") != null){
					u.mHistory = true;
				}else{
					u.mHistory = false;
				}	
				
				String list = ( String ) request.mCurrent.get("list");
				// List values come one per line. Splitting on both \r and \n skips blank lines,
				// and each line is both key and value. LOAD sort order is set before filling.
				if(u.mType == UserField.LIST_TYPE && list != null){
					DropdownHashtable listVal = new DropdownHashtable();
					listVal.setSortOrder(DropdownHashtable.LOAD);
					StringTokenizer tokens = new StringTokenizer(list, "\r\n");
					while (tokens.hasMoreElements()) {
						String currentList = (String) tokens.nextElement();
						listVal.put(currentList,currentList);
					}
					u.mList = listVal;
				}
				
				u.store();
            BugManager.addField( u );
				// When the field came from an edit that renamed it, origName holds its earlier name,
				// and the entry under that name is dropped from both the config hash and BugManager's table.
				configHash.put(u.mName,u.mName);
				if (!origName.equals( "" ) && !origName.equals( u.mName ) ) { //then we were renaming
					configHash.remove(origName);
					BugManager.getFieldTable().remove(origName);
				}				
				ConfigInfo.getInstance().updateHashtable(ConfigInfo.FIELDS,configHash);
			} else if ("edit".equals(action) ) {
				u = BugManager.getField((String)request.mCurrent.get("key"));
				// a field kept by an earlier edit is not the one edited now
				request.mLongTerm.remove("editing");
				if(u != null) {
					request.mCurrent.remove("TYPE1SELECTED");
					request.mCurrent.put("TYPE" + u.mType + "SELECTED", "CHECKED");
					request.mCurrent.put("origKey",u.mName);
					if(u.mHistory)
						request.mCurrent.put("historyChecked","CHECKED");
					// "editing" is kept in mLongTerm only for fields with a non-empty list. The
					// list keys are joined by newlines to fill the mList text.
					if(u.mList != null && u.mList.size() > 0) {
						StringBuffer buff = new StringBuffer("");
						for(Enumeration e = u.mList.keys(); e.hasMoreElements();){
							buff.append(((String)e.nextElement()) + "\n");
						}
						request.mCurrent.put("mList",buff.toString());
						request.mLongTerm.put("editing",u);
					}
				}
			} else if ("delete".equals(action)){
				UserProfile profile = (UserProfile) request.mLongTerm.get("userProfile"); 
				// The current user's profile is replaced by the one removeFieldFromProfiles
				// returns.
				profile = BugManager.removeFieldFromProfiles( request.getAttribute("key"), profile );
				request.mLongTerm.put("userProfile", profile);
			}
			// Any action but edit resets mList to two placeholder lines and clears "editing", so a
			// later add is not treated as a rename.
			if(!"edit".equals(action)) {
				StringBuffer buff = new StringBuffer("");
				buff.append("[-a-]\n");
				buff.append("[-b-]\n");
				request.mCurrent.put("mList",buff.toString());
				request.mLongTerm.remove("editing");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		


		// The FIELDS hashtable is cast to DropdownHashtable to build the menu and mark the
		// "sort<order>checked" radio.
		DropdownHashtable fields = ( DropdownHashtable ) configHash;

		String existing = buildList(configHash,configKey,"com.other.AdminField&action=edit","<SUB sEditField>");
		request.mCurrent.put("existing",existing);
		
		request.mCurrent.put("menu",  fields.getDropdown(""));
		int sort = fields.getSortOrder();		
		request.mCurrent.put("sort" + sort + "checked","checked");		
	}

}

/*
 * Runs the admin page for anonymous query settings and pairs with AdminAnonEntry. It uses the same
 * ADMIN check, sets up columns with loadColumnSettings, edits the same ANON hashtable and renders
 * with populateAnonFields. On Submit it rewrites the result and detail field lists, the query
 * flag, the restriction and the chosen projects, then saves the table.
 */
package com.other;

import java.util.Hashtable;

import unnamed.RequestHandler;

public class AdminAnonQuery implements RequestHandler{
	
	
   public void process(Request request) {
       
       ConfigInfo configInfo = ConfigInfo.getInstance();
               
       try{
           if(request.mLongTerm.get("ADMIN") == null){
        	   request.mCurrent.put("page","com.other.error");
               request.mCurrent.put("errorMessage","No Permission");
        	   return;
           }
           
           AdminAnonEntry.loadColumnSettings(request);
           
	       Hashtable anonSettings = configInfo.getHashtable(ConfigInfo.ANON);

	       if(request.mCurrent.get("Submit") != null){
		      
	           StringBuffer resultset = new StringBuffer("");
	           StringBuffer detailset = new StringBuffer("");

	           // One pass covers R0 to R199 and D0 to D199. Each list gets " i" for every checked
	           // box, which populateAnonFields reads back as R<i>checked and D<i>checked.
	           for(int i = 0; i < 200; i++){
              
	           		if(request.mCurrent.get("R"+i) != null){
	           			resultset.append(" " + i);
	           		}
                
	           		if(request.mCurrent.get("D"+i) != null){
	           			detailset.append(" " + i);
	           		}
	           	}           
           
           	anonSettings.put("RESULTSETLIST",resultset.toString());
           	anonSettings.put("DETAILLIST",detailset.toString());

           	if(request.mCurrent.get("mEnableBugQuery") != null){
           		anonSettings.put("ENABLEBUGQUERY","1");
           	}else{
           		anonSettings.remove("ENABLEBUGQUERY");
           	}
           	
           	// Without mQueryRestriction the stored value falls back to emailAddressOnly, the same
           	// default populateAnonFields uses.
           	if(request.mCurrent.get("mQueryRestriction") != null){
           		anonSettings.put("QUERYRESTRICTION",request.mCurrent.get("mQueryRestriction"));
           	}else{
           		anonSettings.put("QUERYRESTRICTION","emailAddressOnly");
           	}
           	
			// Projects are stored as PROJECTLENGTH plus PROJECTLIST0 to PROJECTLIST(n-1). Entries
			// left above n by an earlier, longer save stay in the table but are not read, because
			// reading stops at PROJECTLENGTH.
			if(request.getAttributes("mProjects") != null){

         		String[] projects = request.getAttributes("mProjects");
         		
         		anonSettings.put("PROJECTLENGTH",""+projects.length);
         		
         		for(int i = 0; i < projects.length; i++){
         			anonSettings.put("PROJECTLIST"+i,projects[i] );
         		}
         	}else{
         		// Without PROJECTLENGTH, populateAnonFields parses nothing and shows no project
         		// selected.
         		anonSettings.remove("PROJECTLENGTH");
         		anonSettings.remove("PROJECTLIST");
         	}

           	configInfo.updateHashtable(ConfigInfo.ANON,anonSettings);
       }
           
           AdminAnonEntry.populateAnonFields(request,anonSettings);            

	       
       }catch(Exception ex){
       		ex.printStackTrace();
       		request.mCurrent.put("errorMessage","Error Editing Properties");
       	}
   }
}

/*
 * Runs the admin page for anonymous bug-entry settings and provides two static helpers that
 * AdminAnonQuery also calls. process turns away requests whose long-term map has no ADMIN entry.
 * It then builds the column-setting template strings and reads the ANON config hashtable. On
 * Submit it rewrites the entry-related keys and saves the table with updateHashtable. Last,
 * populateAnonFields turns the table back into page values. The ANON hashtable is the shared
 * state: keys that this class or AdminAnonQuery writes are read back by populateAnonFields to mark
 * checkboxes and selections.
 */
package com.other;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import unnamed.RequestHandler;
import unnamed.StringReplacer;

public class AdminAnonEntry implements RequestHandler{
	
	/**
	 * Makes three copies of each configured column string, one each for the prefixes M, D and R,
	 * and puts them in mCurrent under keys that start with that prefix. Each copy rewrites "<SUB
	 * 1" and "\"1", so the M copy turns "<SUB 1" into "<SUB M1".
	 */
	public static void loadColumnSettings(Request mainObj){
		
		// The copies are built only while the long-term map has no COLUMNPMFIELDS entry; when one
		// is present, no prefixed copies are put in mCurrent.
		if(mainObj.mLongTerm.get("COLUMNPMFIELDS") == null){				
			Hashtable stringsHash = ConfigInfo.getInstance().getHashtable(ConfigInfo.STRINGS);
			
			String tmpPmString = (String) stringsHash.get("COLUMNPMFIELDS");
			
			String tmpVSr = StringReplacer.replace(StringReplacer.replace(tmpPmString,"<SUB 1","<SUB M1"),"\"1","\"M1");
			String tmpVSd = StringReplacer.replace(StringReplacer.replace(tmpPmString,"<SUB 1","<SUB D1"),"\"1","\"D1");
			String tmpVSs = StringReplacer.replace(StringReplacer.replace(tmpPmString,"<SUB 1","<SUB R1"),"\"1","\"R1");
			
			mainObj.mCurrent.put("MCOLUMNPMFIELDS",tmpVSr);
			mainObj.mCurrent.put("DCOLUMNPMFIELDS",tmpVSd);
			mainObj.mCurrent.put("RCOLUMNPMFIELDS",tmpVSs);
		}
		
		// The same test and rewrite as above, applied to the COLUMNVERSIONFIELDS string.
		if(mainObj.mLongTerm.get("COLUMNVERSIONFIELDS") == null){				
			Hashtable stringsHash = ConfigInfo.getInstance().getHashtable(ConfigInfo.STRINGS);
			
			String tmpPmString = (String) stringsHash.get("COLUMNVERSIONFIELDS");
			String tmpVSr = StringReplacer.replace(StringReplacer.replace(tmpPmString,"<SUB 1","<SUB M1"),"\"1","\"M1");
			String tmpVSd = StringReplacer.replace(StringReplacer.replace(tmpPmString,"<SUB 1","<SUB D1"),"\"1","\"D1");
			String tmpVSs = StringReplacer.replace(StringReplacer.replace(tmpPmString,"<SUB 1","<SUB R1"),"\"1","\"R1");
			
			mainObj.mCurrent.put("MCOLUMNVERSIONFIELDS",tmpVSr);
			mainObj.mCurrent.put("DCOLUMNVERSIONFIELDS",tmpVSd);
			mainObj.mCurrent.put("RCOLUMNVERSIONFIELDS",tmpVSs);
		}
		
		// Custom-field column settings are added on every call, whatever the two checks above
		// found.
		mainObj.mCurrent.put("MCUSTOMFIELDS",UserField.getColumnSettings(null,"M"));
		mainObj.mCurrent.put("DCUSTOMFIELDS",UserField.getColumnSettings(null,"D"));
		mainObj.mCurrent.put("RCUSTOMFIELDS",UserField.getColumnSettings(null,"R"));
	}
	
	/**
	 * Maps stored ANON settings to template values. Set flags become "CHECKED". An absent
	 * ENABLEBUGENTRY or ENABLEBUGQUERY still puts an empty string, so the template key is always
	 * filled.
	 */
	public static void populateAnonFields(Request mainObj,Hashtable anonSettings){
	    
	       if(anonSettings.get("ENABLEBUGENTRY") != null){
           		mainObj.mCurrent.put("mEnableBugEntryChecked","CHECKED");
           	}else{
           		mainObj.mCurrent.put("mEnableBugEntryChecked","");
           	}
	       
	       if(anonSettings.get("redirect") != null){
	           	mainObj.mCurrent.put("redirect",anonSettings.get("redirect"));
	        }
           	
	       if(anonSettings.get("ENABLEBUGQUERY") != null){
	       		mainObj.mCurrent.put("mEnableBugQueryChecked","CHECKED");
	       	}else{
	       		mainObj.mCurrent.put("mEnableBugQueryChecked","");
	       	}
	       
	       // The stored restriction becomes part of the key: "emailAddressOnly" gives
	       // "emailAddressOnlyChecked". A missing setting selects that same choice by default.
	       if(anonSettings.get("QUERYRESTRICTION") != null){
	       		mainObj.mCurrent.put(anonSettings.get("QUERYRESTRICTION")+"Checked","CHECKED");
	       	}else{
	       		mainObj.mCurrent.put("emailAddressOnlyChecked","CHECKED");
	       	}
	       
	       // Each list holds space-separated field numbers built by the submit loops, so " 3 7"
	       // sets M3checked and M7checked. The tokenizer's default delimiters skip the leading
	       // space, and an empty list marks nothing.
	       if(anonSettings.get("MANDATORYLIST") != null){
	       		String mandatoryList = anonSettings.get("MANDATORYLIST").toString();
	       		StringTokenizer mandatoryFields = new StringTokenizer(mandatoryList);
	       
	       		while(mandatoryFields.hasMoreElements()){
	       			
	       			String tmpNumber = mandatoryFields.nextElement().toString();
	            
	       			mainObj.mCurrent.put("M"+tmpNumber+"checked","CHECKED");
	       		}
	       	}
	       
	       if(anonSettings.get("RESULTSETLIST") != null){
	       		String resultsetList = anonSettings.get("RESULTSETLIST").toString();
	        
	       		StringTokenizer resultsetFields = new StringTokenizer(resultsetList);	        
	       		while(resultsetFields.hasMoreElements()){
	       			
	       			String tmpNumber = resultsetFields.nextElement().toString();
	            
	       			mainObj.mCurrent.put("R"+tmpNumber+"checked","CHECKED");	
	       		}
	       	}	       
	       
	       if(anonSettings.get("DETAILLIST") != null){
	       		String detailList = anonSettings.get("DETAILLIST").toString();
	       		StringTokenizer dFields = new StringTokenizer(detailList);
	       
	       		while (dFields.hasMoreElements()){
	       			
	       			String tmpNumber = dFields.nextElement().toString();
	            
	       			mainObj.mCurrent.put("D"+tmpNumber+"checked","CHECKED");
	       		}
	       	}
	       
	       ConfigInfo configInfo = ConfigInfo.getInstance();
	       ConfigInfo.getInstance().getHashtable(ConfigInfo.PROJECT);
	       
	       Vector selectedProjects = new Vector();
	       
	       // With no PROJECTLENGTH, parseInt throws before the loop and the exception is
	       // swallowed, so selectedProjects stays empty. Projects are read back as PROJECTLIST0 up
	       // to PROJECTLIST(length-1).
	       try{
	    
	       		int selectedProjectsLength = Integer.parseInt((String) anonSettings.get("PROJECTLENGTH")); 
	       
	       		for(int i = 0; i < selectedProjectsLength; i++){
	       			selectedProjects.addElement(anonSettings.get("PROJECTLIST" + i));
	       		}
	       
	       }catch(Exception ex){
	       
	       }
	       
	       mainObj.mCurrent.put("mProjectQueryList",configInfo.getDropdown(ConfigInfo.PROJECT,selectedProjects));
	}
		
	public void process(Request mainObj) {
       
       try{
           if(mainObj.mLongTerm.get("ADMIN") == null){
        	   mainObj.mCurrent.put("page","com.other.error");
               mainObj.mCurrent.put("errorMessage","No Permission");
        	   return;
           }		
           
           loadColumnSettings(mainObj);          
	       
	       Hashtable anonSettings = ConfigInfo.getInstance().getHashtable(ConfigInfo.ANON);

	       // Settings change only when the form carries Submit; otherwise the stored values are
	       // just shown.
	       if(mainObj.mCurrent.get("Submit") != null){
	       		           	
           	if(mainObj.mCurrent.get("mEnableBugEntry") != null){
           		anonSettings.put("ENABLEBUGENTRY","1");
           	}else{
           		anonSettings.remove("ENABLEBUGENTRY");
           	}
           	
           	// redirect is overwritten only when it is sent; an absent field keeps the old value.
           	if(mainObj.mCurrent.get("redirect") != null){
           		anonSettings.put("redirect",mainObj.mCurrent.get("redirect"));
           	}
           	
           	
           	// Scans checkboxes M0 to M199, so numbers from 200 up are never saved. Each checked
           	// box appends " i", so M2 and M5 give " 2 5". A form with none checked stores "",
           	// which clears the list.
           	StringBuffer mandatoryList = new StringBuffer("");
           
           	for(int i = 0; i < 200; i++){           
           		if(mainObj.mCurrent.get("M"+i) != null){
           			mandatoryList.append(" " + i);
           		}
           	}           
           
           	anonSettings.put("MANDATORYLIST",mandatoryList.toString());


           	ConfigInfo.getInstance().updateHashtable(ConfigInfo.ANON,anonSettings);
           }
           
           // populateAnonFields gets the same anonSettings object, so after a submit the page
           // shows the values just saved.
           populateAnonFields(mainObj,anonSettings);
       
       }catch(Exception ex){
    	   
    	   // Failures only print a trace and set errorMessage; page is left unchanged.
    	   ex.printStackTrace();
       		
    		mainObj.mCurrent.put("errorMessage","Error Editing Properties");       
       }
   }
}

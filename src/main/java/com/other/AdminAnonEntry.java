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
	public static void loadColumnSettings(Request request){
		
		// The copies are built only while the long-term map has no COLUMNPMFIELDS entry; when one
		// is present, no prefixed copies are put in mCurrent.
		if(request.mLongTerm.get("COLUMNPMFIELDS") == null){				
			Hashtable stringsHash = ConfigInfo.getInstance().getHashtable(ConfigInfo.STRINGS);
			
			String columnString = (String) stringsHash.get("COLUMNPMFIELDS");
			
			String mandatoryColumns = StringReplacer.replace(StringReplacer.replace(columnString,"<SUB 1","<SUB M1"),"\"1","\"M1");
			String detailColumns = StringReplacer.replace(StringReplacer.replace(columnString,"<SUB 1","<SUB D1"),"\"1","\"D1");
			String resultColumns = StringReplacer.replace(StringReplacer.replace(columnString,"<SUB 1","<SUB R1"),"\"1","\"R1");
			
			request.mCurrent.put("MCOLUMNPMFIELDS",mandatoryColumns);
			request.mCurrent.put("DCOLUMNPMFIELDS",detailColumns);
			request.mCurrent.put("RCOLUMNPMFIELDS",resultColumns);
		}
		
		// The same test and rewrite as above, applied to the COLUMNVERSIONFIELDS string.
		if(request.mLongTerm.get("COLUMNVERSIONFIELDS") == null){				
			Hashtable stringsHash = ConfigInfo.getInstance().getHashtable(ConfigInfo.STRINGS);
			
			String columnString = (String) stringsHash.get("COLUMNVERSIONFIELDS");
			String mandatoryColumns = StringReplacer.replace(StringReplacer.replace(columnString,"<SUB 1","<SUB M1"),"\"1","\"M1");
			String detailColumns = StringReplacer.replace(StringReplacer.replace(columnString,"<SUB 1","<SUB D1"),"\"1","\"D1");
			String resultColumns = StringReplacer.replace(StringReplacer.replace(columnString,"<SUB 1","<SUB R1"),"\"1","\"R1");
			
			request.mCurrent.put("MCOLUMNVERSIONFIELDS",mandatoryColumns);
			request.mCurrent.put("DCOLUMNVERSIONFIELDS",detailColumns);
			request.mCurrent.put("RCOLUMNVERSIONFIELDS",resultColumns);
		}
		
		// Custom-field column settings are added on every call, whatever the two checks above
		// found.
		request.mCurrent.put("MCUSTOMFIELDS",UserField.getColumnSettings(null,"M"));
		request.mCurrent.put("DCUSTOMFIELDS",UserField.getColumnSettings(null,"D"));
		request.mCurrent.put("RCUSTOMFIELDS",UserField.getColumnSettings(null,"R"));
	}
	
	/**
	 * Maps stored ANON settings to template values. Set flags become "CHECKED". An absent
	 * ENABLEBUGENTRY or ENABLEBUGQUERY still puts an empty string, so the template key is always
	 * filled.
	 */
	public static void populateAnonFields(Request request,Hashtable anonSettings){
	    
	       if(anonSettings.get("ENABLEBUGENTRY") != null){
           		request.mCurrent.put("mEnableBugEntryChecked","CHECKED");
           	}else{
           		request.mCurrent.put("mEnableBugEntryChecked","");
           	}
	       
	       if(anonSettings.get("redirect") != null){
	           	request.mCurrent.put("redirect",anonSettings.get("redirect"));
	        }
           	
	       if(anonSettings.get("ENABLEBUGQUERY") != null){
	       		request.mCurrent.put("mEnableBugQueryChecked","CHECKED");
	       	}else{
	       		request.mCurrent.put("mEnableBugQueryChecked","");
	       	}
	       
	       // The stored restriction becomes part of the key: "emailAddressOnly" gives
	       // "emailAddressOnlyChecked". A missing setting selects that same choice by default.
	       if(anonSettings.get("QUERYRESTRICTION") != null){
	       		request.mCurrent.put(anonSettings.get("QUERYRESTRICTION")+"Checked","CHECKED");
	       	}else{
	       		request.mCurrent.put("emailAddressOnlyChecked","CHECKED");
	       	}
	       
	       // Each list holds space-separated field numbers built by the submit loops, so " 3 7"
	       // sets M3checked and M7checked. The tokenizer's default delimiters skip the leading
	       // space, and an empty list marks nothing.
	       if(anonSettings.get("MANDATORYLIST") != null){
	       		String mandatoryList = anonSettings.get("MANDATORYLIST").toString();
	       		StringTokenizer mandatoryFields = new StringTokenizer(mandatoryList);
	       
	       		while(mandatoryFields.hasMoreElements()){
	       			
	       			String tmpNumber = mandatoryFields.nextElement().toString();
	            
	       			request.mCurrent.put("M"+tmpNumber+"checked","CHECKED");
	       		}
	       	}
	       
	       if(anonSettings.get("RESULTSETLIST") != null){
	       		String resultsetList = anonSettings.get("RESULTSETLIST").toString();
	        
	       		StringTokenizer resultsetFields = new StringTokenizer(resultsetList);	        
	       		while(resultsetFields.hasMoreElements()){
	       			
	       			String tmpNumber = resultsetFields.nextElement().toString();
	            
	       			request.mCurrent.put("R"+tmpNumber+"checked","CHECKED");	
	       		}
	       	}	       
	       
	       if(anonSettings.get("DETAILLIST") != null){
	       		String detailList = anonSettings.get("DETAILLIST").toString();
	       		StringTokenizer dFields = new StringTokenizer(detailList);
	       
	       		while (dFields.hasMoreElements()){
	       			
	       			String tmpNumber = dFields.nextElement().toString();
	            
	       			request.mCurrent.put("D"+tmpNumber+"checked","CHECKED");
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
	       
	       request.mCurrent.put("mProjectQueryList",configInfo.getDropdown(ConfigInfo.PROJECT,selectedProjects));
	}
		
	public void process(Request request) {
       
       try{
           if(request.mLongTerm.get("ADMIN") == null){
        	   request.mCurrent.put("page","com.other.error");
               request.mCurrent.put("errorMessage","No Permission");
        	   return;
           }		
           
           loadColumnSettings(request);          
	       
	       Hashtable anonSettings = ConfigInfo.getInstance().getHashtable(ConfigInfo.ANON);

	       // Settings change only when the form carries Submit; otherwise the stored values are
	       // just shown.
	       if(request.mCurrent.get("Submit") != null){
	       		           	
           	if(request.mCurrent.get("mEnableBugEntry") != null){
           		anonSettings.put("ENABLEBUGENTRY","1");
           	}else{
           		anonSettings.remove("ENABLEBUGENTRY");
           	}
           	
           	// redirect is overwritten only when it is sent; an absent field keeps the old value.
           	if(request.mCurrent.get("redirect") != null){
           		anonSettings.put("redirect",request.mCurrent.get("redirect"));
           	}
           	
           	
           	// Scans checkboxes M0 to M199, so numbers from 200 up are never saved. Each checked
           	// box appends " i", so M2 and M5 give " 2 5". A form with none checked stores "",
           	// which clears the list.
           	StringBuffer mandatoryList = new StringBuffer("");
           
           	for(int i = 0; i < 200; i++){           
           		if(request.mCurrent.get("M"+i) != null){
           			mandatoryList.append(" " + i);
           		}
           	}           
           
           	anonSettings.put("MANDATORYLIST",mandatoryList.toString());


           	ConfigInfo.getInstance().updateHashtable(ConfigInfo.ANON,anonSettings);
           }
           
           // populateAnonFields gets the same anonSettings object, so after a submit the page
           // shows the values just saved.
           populateAnonFields(request,anonSettings);
       
       }catch(Exception ex){
    	   
    	   // Failures only print a trace and set errorMessage; page is left unchanged.
    	   ex.printStackTrace();
       		
    		request.mCurrent.put("errorMessage","Error Editing Properties");       
       }
   }
}

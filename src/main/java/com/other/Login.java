/*
 * Signs a user in against the USERS configuration, whose entries hold a password, optionally
 * followed by || and a role. On a match it fills the long-term session with the login, session
 * flag, header template, role flag, group, security filter, feature-hiding blanks, style sheet and
 * profile. It then runs the MainMenu handler and builds the filter menu. If a request is stored
 * under OLDCURRENT, that request is replayed and its resulting page is shown instead. Any mismatch
 * returns to Default with an error.
 */
package com.other;

import java.util.Enumeration;
import java.util.Hashtable;

import unnamed.BugTrack;
import unnamed.NoLoginRequired;
import unnamed.PasswordEncoder;
import unnamed.RequestHandler;

public class Login implements RequestHandler, NoLoginRequired
{
	/**
	 * Matched against the text after || in a user entry; any other role gets neither ADMIN nor
	 * READONLY.
	 */
	static public String adminRole = "admin";
	static public String readonlyRole = "readonly";
	
	//entries are stored as password||role
	static public String getUserRole(String login)
	{
		// Returns null for an unknown login and an empty string when the entry has no ||.
		// Otherwise it returns everything after the first ||, so "x||admin" gives "admin".
		String role = null;
		Hashtable users = ConfigInfo.getInstance().getHashtable(
		        ConfigInfo.USERS);
        String userAndRole = (String) users.get(login);
        if (userAndRole != null)
        {
        	int idx = 0;
        	String password = "";
        	role = "";
        	
        	idx = userAndRole.indexOf("||");
        	if (idx >= 0)
        	{                                 
                password = userAndRole.substring(0,idx);
                role = userAndRole.substring(idx+2);
            }
        }
        return role;
	}
	
    public void process(Request info)
    {
        String inputLogin = info.getAttribute("login");
        String inputPassword = info.getAttribute("password");

        String passwordPage = "";
        boolean success = false;
        
        Hashtable users = ConfigInfo.getInstance().getHashtable(
		        ConfigInfo.USERS);
        String userAndRole = (String) users.get(inputLogin);
        if (userAndRole != null)
        {
        	int idx = 0;
        	String password = "";
        	String role = "";
        	
        	// An entry without || is the password alone, which leaves the role empty, meaning an
        	// ordinary user.
        	idx = userAndRole.indexOf("||");
        	if (idx >= 0)
        	{                                 
                password = userAndRole.substring(0,idx);
                role = userAndRole.substring(idx+2);
            }
        	else
        	{
        		password = userAndRole;
        	}
        	
	        // The typed password goes through PasswordEncoder.encode and is compared with the
	        // stored string, so stored entries must already be in encoded form.
	        if (password.equals(PasswordEncoder.encode("", inputPassword)))
	        {
	        	success = true;
	            passwordPage = "com.other.MainMenu";
	            
	            info.mLongTerm.put("login", inputLogin);
	            info.mLongTerm.put("VALIDSESSION", "1");
	            // User header by default; the role checks below replace it.
	            info.mLongTerm.put("HEADER2","<SUB USERHEADER2>");
	            
	            if (adminRole.equals(role))
	            {
	            	info.mLongTerm.put("ADMIN", "1");
	            	info.mLongTerm.put("HEADER2","<SUB ADMINHEADER2>");
	            }
	            else if (readonlyRole.equals(role))
	            {
	            	info.mLongTerm.put("READONLY", "1");
	            	info.mLongTerm.put("HEADER2","<SUB READONLYHEADER2>");
	            }
	            
	            // A user with no stored profile gets a fresh one for this session.
	            UserProfile prof = BugManager.getUserProfile(inputLogin);
	            
	            if (prof == null)
	            {
	            	prof = new UserProfile();
	            	prof.init(inputLogin);
	            }
	            
	            // A group's filter becomes the session's SECFILTER, with closed bugs shown. An
	            // unknown group falls back to the master group and sets no SECFILTER.
	            Group g = BugManager.getGroup(prof.mGroupName);
	            if (g != null)
	            {
	            	FilterStruct filter = g.getFilter();
	            	if (filter != null)
	            	{
	            		filter.mHideClosed = false;
	            		info.mLongTerm.put("SECFILTER", filter);
	            	}
	            }
	            else
	            {
	            	g = BugManager.getGroup(Group.MASTERGROUP);
	            }
	            
	            info.mLongTerm.put("group",g);
	            Hashtable configHash = BugTrack.getProperties();
	            // Only the presence of these property keys matters; storing a single space blanks
	            // the matching field templates.
	            if ( configHash.get("DISABLESOFTWARE") != null)
	            {
	            	info.mLongTerm.put("NEWBUGVERSIONFIELDS", " ");         
			        info.mLongTerm.put("MODIFYBUGVERSIONFIELDS", " ");
			        info.mLongTerm.put("VIEWBUGVERSIONFIELDS", " ");
			        info.mLongTerm.put("COLUMNVERSIONFIELDS", " ");          
	            }
	            if ( configHash.get("disablepm") != null)
	            {
	            	info.mLongTerm.put("NEWBUGPMFIELDS", " ");         
			        info.mLongTerm.put("MODIFYBUGPMFIELDS", " ");
			        info.mLongTerm.put("VIEWBUGPMFIELDS", " ");
			        info.mLongTerm.put("COLUMNPMFIELDS", " ");  
			        info.mLongTerm.put("FILTERBUGPMFIELDS", " ");              
	            }
	            if ( configHash.get("styleName") != null)
	            {
	            	info.mLongTerm.put("styleName",configHash.get("styleName"));
	            }
	            else
	            {
	            	info.mLongTerm.put("styleName", "main.css");
	            }
	            	            
	            info.mLongTerm.put("userProfile", prof);
	                    
	        	com.other.HttpHandler.getInstance().getAction(passwordPage).process(info);
	        }
        }
        
        if (!success)
        {
            // An unknown login and a wrong password get the same message.
            passwordPage = "com.other.Default";
            info.mCurrent.put("ERROR", "<b>Invalid login or password</b>");
        }
        else
        {
        	MainMenu.getFilterMenu(info);
        	
        	// The saved request is copied over the current one, except sessionId, so this request
        	// keeps its own. It is then run through processChain, and the page it picks replaces
        	// MainMenu.
        	if (info.mLongTerm.get("OLDCURRENT") != null)
        	{
        		Hashtable previousRequest = (Hashtable)info.mLongTerm.get("OLDCURRENT");
        		info.mLongTerm.remove("OLDCURRENT");
        		
        		previousRequest.remove("sessionId");

        		for (Enumeration e = previousRequest.keys() ; e.hasMoreElements() ;)
        		{
        			Object key=e.nextElement();
        			info.mCurrent.put(key,previousRequest.get(key));
        		}
        		
        		HttpHandler.getInstance().processChain(info);
        		passwordPage = (String)info.mCurrent.get("page");
        	}
        }
        
        info.mCurrent.put("page", passwordPage);
    }
}

/*
 * Runs AdminUsers on the request, then keeps the page on InstallUsers and bolds install step two,
 * so user setup happens inside the installer.
 */
package com.other;

import unnamed.RequestHandler;

public class InstallUsers implements RequestHandler
{
    public InstallUsers()
    {
    }

    public void process(Request info)
    {
    	AdminUsers users = new AdminUsers();    	  
    	users.process(info);
    	info.mCurrent.put("page","com.other.InstallUsers");
    	info.mCurrent.put("STEP2","<b>");
    	info.mCurrent.put("STEP2END","</b>");
    }
}

/*
 * Ends the user's session through SessionManager and sends the browser back to the Default page.
 */
package com.other;

import unnamed.RequestHandler;
import unnamed.SessionManager;

public class Logout implements RequestHandler
{
    public Logout()
    {
    }

    public void process(Request info)
    {
    	SessionManager.invalidateSession(info);
    	info.mCurrent.put("page","com.other.Default");
    }
}

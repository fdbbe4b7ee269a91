/*
 * Routes a menu request: a non-empty bugId sends it to ViewBug, and anything else to FilterBugs.
 * The chosen page is then run through HttpHandler's processChain.
 */
package com.other;

import unnamed.RequestHandler;

public class MenuRedirect implements RequestHandler
{
    public MenuRedirect()
    {
    }

    public void process(Request info)
    {
    	if (info.mCurrent.get("bugId") != null 
    		&& info.mCurrent.get("bugId").toString().length() > 0)
    	{
    		info.mCurrent.put("page", "com.other.ViewBug");
    		HttpHandler.getInstance().processChain(info);
    	}
    	else
    	{    	
			info.mCurrent.put("page", "com.other.FilterBugs");
			HttpHandler.getInstance().processChain(info);
    	}
    }
}

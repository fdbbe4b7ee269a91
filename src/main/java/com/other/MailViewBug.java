/*
 * Shows a bug in read-only form without requiring a login: it sets the ViewBug page and the
 * READONLY flag on the current request, then runs ViewBug directly.
 */
package com.other;

import unnamed.NoLoginRequired;
import unnamed.RequestHandler;

public class MailViewBug implements RequestHandler, NoLoginRequired
{
    public MailViewBug()
    {
    }

    public void process(Request info)
    {
        info.getAttribute("id");
        info.getAttribute("cpwd");
        info.getAttribute("bugId");
        info.getAttribute("check");
        
       	info.mCurrent.put("page", "com.other.ViewBug");
       	info.mCurrent.put("READONLY", "1");
       	
       	ViewBug v = new ViewBug();
       	v.process(info);
    }
}

/*
 * Stores an uploaded file as an attachment on the bug named by the bugId parameter, and does
 * nothing when no upload was sent.
 */
package com.other;

import unnamed.BugAttachment;
import unnamed.RequestHandler;

public class AttachBug implements RequestHandler
{

    /**
     *	Add an attachment
     */
    public void process (Request req)
    {

	if (req.mCurrent.get ("upload") != null)
	{
	    String comment = req.getAttribute ("comment");
	    String contents = req.getAttribute ("upload");
	    String contentType = req.getAttribute ("uploadContentType");
	    String filename = req.getAttribute ("uploadFilename");
	    
	    // Parsed outside the try, so a missing or non-numeric id throws out of process, while
	    // storage failures are shown on the page.
	    int bugId = Integer.parseInt (req.getAttribute ("bugId"));
	    
	    try
	    {
		BugManager.addAttachment (new BugAttachment (bugId, filename, contentType, contents, comment));
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
		req.mCurrent.put ("errorMessage", "Error saving attachment");
	    }
	    
	}
	
    }

}

/*
 * Shows the bulk-modify page. It runs the main menu with the BULK flag set, switches the page to
 * this handler, adds an Archive button when the license is registered, and fills the dropdowns
 * from a blank bug.
 */
package com.other;

import unnamed.LicenseManager;
import unnamed.RequestHandler;

public class BulkModifyBug implements RequestHandler {
	public void process(Request req) {
		req.mCurrent.put("BULK", "BULK");
		req.mCurrent.put("page", "com.other.MainMenu");
		HttpHandler.getInstance().processChain(req);
		req.mCurrent.put("page", "com.other.BulkModifyBug");
		
		if (LicenseManager.getInstance().isRegistered())
                req.mCurrent.put("ARCHIVEBUTTON", "<input type=\"submit\" name=\"ARCHIVE\" value=\"Archive\">");

		BugStruct tempBug = new BugStruct();

		ModifyBug.populateDropdowns(req, tempBug);

	}

}

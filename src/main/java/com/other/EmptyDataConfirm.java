/*
 * Wipes the stored bug data after an ADMIN check, then hands the request to the data import page
 * through the handler chain.
 */
package com.other;

import unnamed.RequestHandler;

/**
 * Deletes all bug data (administrators only) and returns to the data import page.
 */
public class EmptyDataConfirm implements RequestHandler {

	public void process(Request request) {

		// Validate Permissions
		if (request.mLongTerm.get("ADMIN") == null) {
			// Non-administrators get the error page and nothing is deleted.
			request.mCurrent.put("page", "com.other.error");
			request.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>" );
			return;
		}

		BugManager.deleteData();

		request.mCurrent.put("page", "com.other.AdminDataImport");
		HttpHandler.getInstance().processChain(request);
	}

}

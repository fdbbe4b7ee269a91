/*
 * Updates an attachment's comment or archives the attachment, then fills the page's form fields.
 */
package com.other;

import unnamed.BugAttachment;
import unnamed.RequestHandler;

public class EditAttachment implements RequestHandler {

	public void process(Request request) {
		BugAttachment att = BugManager.getAttachment(request.getAttribute("attId"));

		if (request.mCurrent.get("submit") != null) {
			try {
				att.comment = request.getAttribute("comment");
				att.save();
				request.mCurrent.put("errorMessage", "Comment Updated");
			} catch (Exception e) {
				e.printStackTrace();
				request.mCurrent.put("errorMessage", "Error saving attachment");
			}
		} else if (request.mCurrent.get("delete") != null) {
			try {
				// After archiving, the request is handed to ModifyBug for the attachment's bug,
				// and the method returns early so no form fields are filled.
				BugManager.archiveAttachment(att);
				request.mCurrent.put("page", "com.other.ModifyBug");
				request.mCurrent.put("bugId", att.bugId + "");
				HttpHandler.getInstance().processChain(request);
				return;
			} catch (Exception e) {
				e.printStackTrace();
				request.mCurrent.put("errorMessage", "Error deleting attachment");
			}
		}

		// The fields are also filled after a comment save, so the page shows the saved comment.
		if (att != null && att.comment != null)
			request.mCurrent.put("COMMENT", att.comment);

		if (att != null && att.name != null)
			request.mCurrent.put("filename", att.name);

		if (att != null)
			request.mCurrent.put("bugId", att.bugId + "");
	}
}

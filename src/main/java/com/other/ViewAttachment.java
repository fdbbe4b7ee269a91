/*
 * Serves an attachment's content as a raw HTTP response, stored in the request's RAW entry, when
 * the session's SECFILTER, if there is one, lets the owning bug pass. BINARY requests get full
 * headers with an octet-stream type; other requests use the attachment's stored type.
 */
package com.other;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import unnamed.BugAttachment;
import unnamed.BugTrack;
import unnamed.RequestHandler;

public class ViewAttachment implements RequestHandler {
	public ViewAttachment() {
	}
	public void process(Request r) {
		try {
			String attachId=r.getAttribute("attachment");
			BugAttachment ba = BugManager.getAttachment(attachId);
			BugStruct bug=BugManager.getBug(ba.bugId);
			FilterStruct fs=(FilterStruct)r.mLongTerm.get("SECFILTER");
			// No filter in the long-term store means no restriction.
			if (fs==null||fs.bugPass(bug)) {
				StringBuffer sb = new StringBuffer();
				String content = ba.readContent();
				// Uses a GMT HTTP-style stamp for both the Date and the Last-Modified headers.
				SimpleDateFormat smf = new SimpleDateFormat("EEE, d MMMM yyyy hh:mm:ss z");
				smf.setTimeZone(TimeZone.getTimeZone("GMT"));
				Date date = new Date();
				if (r.mCurrent.get("BINARY")!=null) {
					sb.append(HttpHandler.HTTP_OK+"Date: "+
						smf.format(date)+"\r\nServer: FastBugTrack/"+BugTrack.version+"\r\n"+
						"Last-Modified: "+smf.format(date)+"\r\nAccept-Range: none\r\n"+
						"Connection: close\r\nContent-Type: application/octet-stream\r\n"+
						"Content-Length: "+content.length()+"\r\n\r\n");
				} else {
					sb.append(HttpHandler.HTTP_OK);
					sb.append("Content-Type: "+ba.type+"\r\n"+
						"Content-Length: "+content.length()+"\r\n\r\n");
				}
				sb.append(content);
				r.mCurrent.put("RAW",sb.toString());
			} else {
				r.mCurrent.put("errorMessage", "No Permission");
				r.mCurrent.put("page", "com.other.error");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

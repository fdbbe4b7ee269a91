/*
 * Answers an import request: without an ADMIN entry in the long-term session data it redirects to
 * the error page, otherwise it returns a plain-text response naming the requested file.
 */
package com.other;

import unnamed.RequestHandler;

public class Import implements RequestHandler {

    public Import() {
    }

    public void process(Request request) {
        //check that user has valid privileges

        if (request.mLongTerm.get("ADMIN") == null) {
            // The changed page attribute makes HttpHandler load the error page, whose tags then
            // expand the message key.
            request.mCurrent.put("page", "com.other.error");
            request.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
            return;
        }

        StringBuffer header = new StringBuffer();
        String filename = (String) request.mCurrent.get("filename");

        header.append(HttpHandler.HTTP_OK);
        header.append("Content-Type: " + "text\r\n\r\n");

        // A RAW value makes HttpHandler.process return this string unchanged, with no page loading
        // or tag substitution.
        request.mCurrent.put("RAW", header.toString() + "Import.java to be implemented here using --> " + filename);
    }
}

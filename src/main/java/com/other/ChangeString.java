/*
 * Puts the key and val from request.mCurrent into the ORIG_EXTERNAL_CONFIG_STRINGS table and hands
 * it back to ConfigInfo. Any failure is stored under "error". The request is then always sent on
 * to com.other.StringUpdate through the handler chain.
 */
package com.other;

import java.util.Hashtable;

import unnamed.RequestHandler;

public class ChangeString implements RequestHandler {
	
	public void process(Request request) {

        try {
        	String key = (String) request.mCurrent.get("key");
        	String val = (String) request.mCurrent.get("val");
        	Hashtable table = ConfigInfo.getInstance().getHashtable(ConfigInfo.ORIG_EXTERNAL_CONFIG_STRINGS);
        	table.put(key, val);
        	ConfigInfo.getInstance().updateHashtable(ConfigInfo.ORIG_EXTERNAL_CONFIG_STRINGS, table);
        }
        catch (Exception ex) {
            request.mCurrent.put("error", ex.getMessage());
        }
        
        request.mCurrent.put("page", "com.other.StringUpdate");
        HttpHandler.getInstance().processChain(request);
	}

}

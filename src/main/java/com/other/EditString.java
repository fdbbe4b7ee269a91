/*
 * Looks up the configured string named by the current key and exposes it as val for the edit
 * template; an unknown name yields null.
 */
package com.other;

import java.util.Hashtable;

import unnamed.RequestHandler;

public class EditString implements RequestHandler {

	public void process(Request request) {

		String name = (String) request.mCurrent.get("key");

		Hashtable strings = ConfigInfo.getInstance().getHashtable(ConfigInfo.STRINGS);
		String val = (String) strings.get(name);

		request.mCurrent.put("val", val);
	}

}

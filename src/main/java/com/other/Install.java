/*
 * Marks the first install step as current by wrapping its marker in bold tags; no login is needed.
 */
package com.other;

import unnamed.NoLoginRequired;
import unnamed.RequestHandler;

public class Install implements RequestHandler, NoLoginRequired
{
    public Install()
    {
    }

    public void process(Request info)
    {
    	info.mCurrent.put("STEP1","<B>");
    	info.mCurrent.put("STEP1END","</B>");
    }
}

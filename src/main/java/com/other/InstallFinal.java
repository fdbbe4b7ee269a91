/*
 * Finishes installation: deletes the install.cfg marker that InstallServer checks, bolds step six,
 * and turns on the connection server's debug mode.
 */
package com.other;

import java.io.File;

import unnamed.ConnectionServer;
import unnamed.RequestHandler;

public class InstallFinal implements RequestHandler
{
    public InstallFinal()
    {
    }

    public void process(Request info)
    {
    	try
    	{
    		new File("install.cfg").delete();
    	}
    	catch (Exception e) {}
    	
    	info.mCurrent.put("STEP6","<b>");
    	info.mCurrent.put("STEP6END","</b>");
    	
    	ConnectionServer.setDebugMode(true);
    }
}

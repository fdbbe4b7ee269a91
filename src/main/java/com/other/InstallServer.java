/*
 * Handles the install form without a login. Unless the install has already finished, it marks the
 * session valid and admin, copies four default configuration files from the bundled resources into
 * the current directory, and writes an install.cfg marker. It also saves the submitted port, SMTP
 * server and sender address into the SERVER configuration, then chains on to the InstallUsers
 * step. Any failure sends the user back to the Install page with the exception message in ERROR.
 */
package com.other;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;

import unnamed.NoLoginRequired;
import unnamed.RequestHandler;
import unnamed.StreamCopier;
import unnamed.ZipResources;

public class InstallServer implements RequestHandler, NoLoginRequired
{
    public InstallServer()
    {
    }

    public void process(final Request info)
    {
    	// once the install is finished the server is set on Admin > Server, by an admin
    	if (new File("server.cfg").exists() && !new File("install.cfg").exists())
    	{
    		info.mCurrent.put("ERROR","<b><SUB sErrorNoPermission></b>");
    		info.mCurrent.put("page","com.other.Install");
    		return;
    	}
    	// Set first so the chained InstallUsers step runs in a signed-in admin session.
    	info.mLongTerm.put("VALIDSESSION", "1");
		info.mLongTerm.put("ADMIN", "1");
			
		final String bugdir = ".";
		
    	final String port = info.getAttribute("port");
    	final String smtpServer = info.getAttribute("smtpServer");
    	final String from = info.getAttribute("from");
        
        InputStream in = null;
    	try
    	{
        	File f = new File(bugdir);
        	
        	if (!f.isDirectory())
        	{
        		boolean ok = f.mkdir();
        		if (!ok)
        		{
        			throw new Exception("Could not find directory \""+f+"\" and could not create");
        		}
        	}
        	
        	if (!f.canWrite())
        	{
        		throw new Exception("Cannot write to directory \""+f+"\"");
        	}
        	
        	in = ZipResources.getInstance("").openStream("bugs.orig/status.cfg");
        	StreamCopier.copyToFile(in,bugdir+"/status.cfg");
        	
        	in = ZipResources.getInstance("").openStream("bugs.orig/pri.cfg");
        	StreamCopier.copyToFile(in,bugdir+"/pri.cfg");
        	
        	in = ZipResources.getInstance("").openStream("bugs.orig/assignComplex.cfg");
        	StreamCopier.copyToFile(in,bugdir+"/assignComplex.cfg");
        	
        	in = ZipResources.getInstance("").openStream("bugs.orig/assignSimple.cfg");
        	StreamCopier.copyToFile(in,bugdir+"/assignSimple.cfg");
        	
        	in = new ByteArrayInputStream("InProgress".getBytes());
        	// While this marker exists, the check at the top of process lets the installer run
        	// again, even once server.cfg is present.
        	StreamCopier.copyToFile(in,bugdir+"/install.cfg");
        	
        	ConfigInfo.getInstance().setWorkDir(bugdir);
        	
        	Hashtable serverConfig = new Hashtable();        	
            serverConfig.put("BugTrack.port",port);
            serverConfig.put("BugTrack.bugdir",bugdir);
            serverConfig.put("smtpserver",smtpServer);
            serverConfig.put("from",from);
            
            ConfigInfo.getInstance().updateHashtable(ConfigInfo.SERVER,serverConfig);
                               
            info.mCurrent.put("page","com.other.InstallUsers");
            // Runs the InstallUsers page just set, inside this same request.
            HttpHandler.getInstance().processChain(info);
    	}
    	catch (Exception e)
    	{
    		// Shows the exception's own text, such as the directory errors thrown above.
    		info.mCurrent.put("ERROR","<b>"+e.getMessage()+"</b>");
    		
	    	info.mCurrent.put("page","com.other.Install");
	    	e.printStackTrace();
    	}
    }
}

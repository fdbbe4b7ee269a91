/*
 * Runs a bug-tracking web server. main chooses a configuration from the first argument, server.cfg
 * or install.cfg. launch then prints the listening addresses, starts a ConnectionServer thread and
 * hands every accepted socket to it. The static properties are shared state and must be filled
 * before a BugTrack is constructed, because the constructor reads the port from them.
 */
package unnamed;

import edu.stanford.ejalbert.BrowserLauncher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.Properties;

public class BugTrack
{
    /**
     * Bound in the constructor with a backlog of 20 pending connections.
     */
    public ServerSocket serverSocket = null;
    public ConnectionServer dispatcher = null; //where the connections should go
    /**
     * Default port, kept when BugTrack.port is absent or is not an integer.
     */
    public int port = 10000;
    public static Properties properties = new Properties();
    
    public static String version="3.18";
    public static Date releaseDate = new Date(2002-1900, 6-1, 1);
    /**
     * In milliseconds, so five seconds; applied as the read timeout of each accepted socket.
     */
    public static int socketTimeout = 5*1000;   //time out on open sockets

    public BugTrack (ConnectionServer s) throws IOException
    {
        // Null when the key is absent; parseInt then throws, and the empty catch leaves port at
        // 10000.
        String portString = properties.getProperty("BugTrack.port");

        try {
            port = Integer.parseInt(portString);
        }
        catch (Exception ex) {
        }
        
        serverSocket = new ServerSocket (port,20);
        this.dispatcher=s;
    }
    
    public void serve ()
    {
        // Loops forever: an error on one accept or connection is printed and the loop goes on, so
        // serve never returns normally.
        while (true)
        {
            try {
                Socket socket = this.serverSocket.accept();

                socket.setSoTimeout(socketTimeout);
                Connection conn = new Connection(socket);
                // Each socket gets its timeout, is wrapped and queued on the dispatcher, whose
                // thread launch starts before this object is built.
                dispatcher.addConnection(conn);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public static Properties getProperties()
    {
        return properties;
    }

    public static void setProperties(Properties _properties)
    {
        properties = _properties;
    }

    public static void launch()
    {
        try {
            System.err.println("");
            System.err.println("Starting Acme Fast BugTrack (version "+version+")");
			// A licence allowing more than 100 bugs counts as registered; otherwise only the demo
			// message is printed.
			if (LicenseManager.getInstance().getMaxBugs() > 100L) 
				System.err.println("This software is registered to: "+LicenseManager.getInstance().getDemoMessage());
			else System.err.println(LicenseManager.getInstance().getDemoMessage());
            ConnectionServer cs = new ConnectionServer ();
            // Started before the server socket opens, so queued connections already have a
            // consumer.
            new Thread(cs).start();
    
            BugTrack server = new BugTrack (cs);
    
            InetAddress localHost = InetAddress.getLocalHost();
            System.err.println ("Fast BugTrack running at: http://"+localHost.getHostAddress()+":"+server.port+"/");
            System.err.println ("                   at: http://"+localHost.getHostName()+":"+server.port+"/");
            System.err.println ("                   at: http://localhost:"+server.port+"/");
            System.err.println ("          and at other locations depends on server and network configuration");
            System.err.println("\nUsing a web browser, go to one of the addresses above to use Fast BugTrack."+
                    " It  is  important to include \"http://\" in the url that you use.");

            if (System.getProperty("os.name").startsWith("Windows")) {
                System.err.println ("\nNOTE: Closing this window will cause the Fast BugTrack server to exit.");
            }
            try
				{
                // A failure to open a browser is ignored, and the server still starts.
                BrowserLauncher.openURL("http://"+localHost.getHostAddress()+":"+server.port+"/");
            } catch (Exception ex) {
            }
            // Blocks the calling thread for the life of the server.
            server.serve();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void main (String[] args)
    {
        try {
            //check for main archive
            ZipResources.getInstance("bugserver.jar");
        }
        catch (Exception ex) {
            System.err.println ("Could not find bugserver.jar.  Must be in the current directory");
            System.exit(1);
        }
        
        boolean propLoaded=false;
        if (args.length > 0) {
            // The literal argument DEBUG only turns on logging to debug.out; server.cfg is still
            // loaded below.
            if ("DEBUG".equals(args[0])) {
                DebugLog.openLogFile("debug.out");
                DebugLog.enabled=true;
            } else {
                try {
                    // Any other argument is first tried as the path of a properties file.
                    try (FileInputStream in = new FileInputStream(args[0])) {
                        properties.load(in);
                    }
                    propLoaded=true;
                    
                    String dbgFile = (String)properties.get("debugFile");
                    if (dbgFile != null && dbgFile.length() > 0) {
                        DebugLog.openLogFile(dbgFile);
                        DebugLog.enabled=true;
                    }
                }
                catch (Exception ex) {
                }
                if (!propLoaded) {
                    // If that file can't be read, the argument is taken as the default handler's
                    // class name instead.
                    properties.put("com.other.HttpHandler.default",args[0]);
                }
            }
        }

        // Reached whenever no argument file was loaded, including the DEBUG case.
        if (!propLoaded) {
            try {
                //check for property file
                try (FileInputStream in = new FileInputStream("server.cfg")) {
                    properties.load(in);
                }

                String dbgFile = (String)properties.get("debugFile");
                if (dbgFile != null && dbgFile.length() > 0) {
                    DebugLog.openLogFile(dbgFile);
                    DebugLog.enabled=true;
                }

                //check for install file
                File f = new File("install.cfg");
                // A present install.cfg, or a missing server.cfg, sends control to the catch,
                // which selects the install handler and replaces any handler given as an argument.
                if (f.exists())
                    throw new Exception ("install.cfg");
            }
            catch (Exception ex) {
                //automatically chose install handler
                properties.put("com.other.HttpHandler.default",
                            "com.other.Install");
            }
        }
        launch();
    }
}

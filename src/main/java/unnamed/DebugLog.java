package unnamed;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Writes debug lines to the log file that BugTrack opens; nothing is written until enabled.
 */
public class DebugLog
{
	public static boolean enabled = false;
	public static PrintWriter out = null;

	public static synchronized void openLogFile(String fileName)
	{
		try
		{
			out = new PrintWriter(new FileWriter(fileName, true), true);
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}

	public static synchronized void log(String message)
	{
		if (enabled && out != null)
		{
			out.println(new Date() + " " + message);
		}
	}
}

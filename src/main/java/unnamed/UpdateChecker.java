package unnamed;

import com.other.BugManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateChecker extends Thread
{
	public void run()
	{
		URL url = null;
		HttpURLConnection c = null;
		try
		{
			url = new URL("http://updates.example/cgi-bin/updatebugtrack.cgi?version=" + BugTrack.version + "&limit=" + LicenseManager.getInstance().getMaxBugs() + "&count=" + BugManager.getList().size());
			c = (HttpURLConnection) url.openConnection();
			int j = c.getResponseCode();
			InputStream i = null;
			if (j == 200)
			{
				i = c.getInputStream();
				byte[] buf = new byte[512];
				int x = 0;
				while (i.available() > 0)
				{
					x = i.read(buf);
					if (x > 0)
					{
						System.out.print(new String(buf, 0, x));
					}
				}
			}
		}
		catch (Exception ex)
		{
		}
	}
}

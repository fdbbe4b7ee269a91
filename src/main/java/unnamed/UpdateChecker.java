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
			int responseCode = c.getResponseCode();
			InputStream in = null;
			if (responseCode == 200)
			{
				in = c.getInputStream();
				byte[] buf = new byte[512];
				int read = 0;
				while (in.available() > 0)
				{
					read = in.read(buf);
					if (read > 0)
					{
						System.out.print(new String(buf, 0, read));
					}
				}
			}
		}
		catch (Exception ex)
		{
		}
	}
}

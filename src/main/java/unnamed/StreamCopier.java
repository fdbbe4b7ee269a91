/*
 * Copies an input stream into a file in 4096-byte chunks; once the file is open, both streams are
 * closed even if copying throws.
 */
package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamCopier
{
	/**
	 * Copies the stream into the named file and closes both.
	 */
	public static void copyToFile(InputStream in, String fileName) throws IOException
	{
		OutputStream out = new FileOutputStream(fileName);
		try
		{
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
		}
		finally
		{
			in.close();
			out.close();
		}
	}
}

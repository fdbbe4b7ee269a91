package unnamed;

import com.other.HttpHandler;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.ZipEntry;

public class ConnectionServer implements Runnable
{
	public Vector connections;
	public static boolean debugMode = false;
	public static int idleCycles = 0;

	public ConnectionServer()
	{
		this.connections = new Vector();
	}

	public synchronized void addConnection(Connection c)
	{
		connections.addElement(c);
	}

	public static void setDebugMode(boolean b)
	{
		debugMode = b;
	}

	public synchronized void removeConnection(int n)
	{
		connections.removeElementAt(n);
	}

	public synchronized Object[] getConnections()
	{
		Object[] sortedArray = null;
		sortedArray = new Object[connections.size()];
		connections.copyInto(sortedArray);
		return sortedArray;
	}

	private static boolean isInsideBase(File f)
		throws IOException
	{
		String base = new File(".").getCanonicalPath();
		String path = f.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}

	private void sendResponse(Connection conn)
		throws IOException
	{
		String s = HttpHandler.getInstance().process(conn);
		try
		{
			if (s != null)
			{
				if (s.indexOf("HTTP/1.1") == 0)
				{
					byte[] ba = BugAttachment.toBytes(s);
					conn.output.write(ba, 0, ba.length);
				}
				else
				{
					String header = HttpHandler.HTTP_OK + 
						"Content-Type: text/html\r\n\r\n";
					conn.output.write(header.getBytes(), 0, header.length());
					conn.output.write(s.getBytes(), 0, s.length());
				}
			}
			else
			{
				s = "";
				conn.output.write(s.getBytes(), 0, s.length());
			}
		}
		catch (IOException ioex)
		{
		}
	}

	public void run()
	{
		// runs until the idle counter (only counted in debug mode) passes 5
		while (idleCycles <= 5)
		{
			String line = null;
			Object[] copy = getConnections();

			// number of connections already removed in this pass, plus one
			int removed = 1;
			byte[] buf = new byte[160000];
			int size;
			for (int index = 0; index < copy.length; ++index)
			{
				Connection conn = (Connection) copy[index];
				try
				{
					size = conn.input.available();
					DebugLog.log("Available: " + index + " " + size);
					if (size == 0)
					{
						++conn.idleTime;
						if (conn.idleTime > 240 * 10)
						{
							throw new IOException("Timeout");
						}
					}
					if (conn.state == 0 && size > 0)
					{
						conn.idleTime = 0;
						DebugLog.log("About to read from: " + index);
						int read = conn.input.read(buf, 0, buf.length);
						DebugLog.log("Read: " + read + " bytes from " + index);
						if (read > 0)
						{
							conn.bytesRead += read;
							conn.buffer.write(buf, 0, read);
							if (read >= size && conn.buffer.isComplete())
							{
								line = conn.buffer.toString(0);
								DebugLog.log("Read: " + line + ".");
								if (line.regionMatches(true, 0, "POST", 0, 4))
								{
									if (HttpHandler.getPostStuff(line) != null)
									{
										sendResponse(conn);
										conn.state = 1;
										conn.output.close();
										conn.socket.close();
										removeConnection(index - removed + 1);
										removed++;
									}
								}
								else if (line.regionMatches(true, 0, "GET", 0, 3)
									|| line.regionMatches(true, 0, "HEAD", 0, 4))
								{
									if (line.indexOf("\r\n\r\n") > 0)
									{
										int pathEnd = line.indexOf(' ', 5);
										String fileName = null;
										if (pathEnd > 5)
										{
											fileName = line.substring(5, pathEnd);
											if (fileName.indexOf('?') >= 0)
											{
												fileName = null;
											}
											else if (fileName.length() <= 5)
											{
												fileName = null;
											}
										}
										InputStream fileInput = null;
										String headers = null;
										String mod = null;
										if (fileName != null)
										{
											try
											{
												long contentLength = -1L;
												long lastModified = -1L;
												fileInput = ZipResources.getInstance("").openStream(fileName);
												if (fileInput == null)
												{
													if (!isInsideBase(new File(fileName)))
													{
														throw new FileNotFoundException(fileName);
													}
													fileInput = new FileInputStream(fileName);							
													File f = new File(fileName);
													contentLength = f.length();
													lastModified = f.lastModified();
												}
												else
												{
													ZipEntry ze = ZipResources.getInstance("").getEntry(fileName);
													contentLength = ze.getSize();
													lastModified = ze.getTime();
												}

												SimpleDateFormat dateFormat = new SimpleDateFormat("");
												dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
												Date now = new Date();

												headers = "Date: " + dateFormat.format(now) + "\r\n"
													+ "Server: FastBugTrack/" + BugTrack.version + "\r\n";

												if (contentLength > 0)
												{
													headers += "Content-Length: " + contentLength + "\r\n";
												}
												if (lastModified > 0)
												{
													mod = dateFormat.format(new java.util.Date(lastModified));
													headers += "Last-Modified: " + mod + "\r\n";
												}

												DataInputStream dataIn = new DataInputStream(fileInput);
												String out = HttpHandler.HTTP_OK + headers;
												if (fileName.toLowerCase().indexOf("") > 0)
												{
													out += "Content-Type: text/html\r\n\r\n";
												}
												else if (fileName.toLowerCase().indexOf(".ico") > 0)
												{
													out += "Content-Type: image/gif\r\n\r\n";
												}
												else if (fileName.toLowerCase().indexOf(".gif") > 0)
												{
													out += "Content-Type: image/gif\r\n\r\n";
												}
												else if (fileName.toLowerCase().indexOf(".jpg") > 0)
												{
													out += "Content-Type: image/jpeg\r\n\r\n";
												}
												else if (fileName.toLowerCase().indexOf(".css") > 0)
												{
													out += "Content-Type: text/css\r\n\r\n";
												}
												else
												{
													out += "Content-Type: text/html\r\n\r\n";
												}

												conn.output.write(out.getBytes(), 0, out.length());
												byte[] chunk = new byte[1000];
												int len = 0;
												do
												{
													len = dataIn.read(chunk, 0, chunk.length);
													if (len > 0)
													{
														conn.output.write(chunk, 0, len);
													}
												}
												while (len > 0);
											}
											catch(Exception ex)
											{
												if (!(ex instanceof SocketException))
												{
													ex.printStackTrace();
												}
												fileName = "HTTP/1.1 404\r\nContent-Type: text/html\r\n" +
													"\r\nCould not find file...<br>";
												conn.output.write(fileName.getBytes(), 0, fileName.length());
											}
										}
										else
										{
											sendResponse(conn);
										}
										conn.state = 1;
										conn.output.close();
										conn.socket.close();
										removeConnection(index - removed + 1);
										removed++;
									}
								}
								else if (line.length() >= 4)
								{
									line = "";
									conn.output.write(line.getBytes(), 0, line.length());
									conn.state = 1;
									conn.output.close();
									conn.socket.close();
									removeConnection(index - removed + 1);
									removed++;
								}
							}
						}
					}
				}
				catch(InterruptedIOException ioiex)
				{
					ioiex.printStackTrace();
					line = conn.buffer.toString(0);
					DebugLog.log("Read: " + line + ".");
				}
				catch (Exception ex)
				{
					if (!(ex instanceof IOException)) 
					{
						ex.printStackTrace();
					}
					try
					{
						conn.state = 1;
						try
						{
							line = HttpHandler.HTTP_OK + "Content-Type: text/html\r\n\r\n" +
								"Invalid state - File too large?<br>";
							conn.output.write(line.getBytes(), 0, line.length());
						}
						catch (Exception ex3)
						{
							if (!(ex3 instanceof IOException))
							{
								ex3.printStackTrace();
							}
						}
						conn.output.close();
						conn.socket.close();
						removeConnection(index - removed + 1);
						removed++;
					}
					catch (Exception ex2)
					{
						if (!(ex2 instanceof IOException)) 
						{
							ex2.printStackTrace();
						}
					}
				}
			}
			boolean mailWatcherWorking = MailChecker.getInstance().hasNewMail();
			if (!mailWatcherWorking)
			{
				try
				{
					if (copy.length == 0)
					{
						Thread.sleep(250);
						if (debugMode)
						{
							++idleCycles;
						}
					}
					else
					{
						Thread.sleep(50);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		System.err.println("System exiting normally...");
		System.exit(1);
	}
}

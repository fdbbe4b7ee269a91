package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class Connection
{
	public Socket socket;
	public RequestBuffer buffer;
	public int bytesRead;
	public InputStream input;
	public BufferedOutputStream output;
	public int state; // 0 = unprocessed, 1 = sent
	public long idleTime;

	public Connection(Socket s) throws IOException
	{
		this.socket = s;
		this.buffer = new RequestBuffer();
		this.bytesRead = 0;
		this.state = 0;
		this.input = new BufferedInputStream(socket.getInputStream());
		this.output = new BufferedOutputStream(socket.getOutputStream());
		this.idleTime = 0;
	}
}

/*
 * Keeps one bug attachment as a file in the bug directory: a text header (an optional "comment:"
 * line, an optional timestamp line, the bug id, the name and the type) followed by the raw content
 * bytes. The five-argument constructor picks a new numbered file name and writes the header and
 * content, while the file-name constructor reads only the header. readContent skips the header and
 * returns the body, and save rewrites the header from the current fields while keeping that body.
 * Content travels as a String holding one byte per char, built by toBytes and by the byte-to-char
 * conversion in readContent.
 */
package unnamed;

import com.other.BugManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * A bug attachment, stored as a file in the bug directory.
 *
 */
public class BugAttachment {
	public long bugId;
	public String name = null;
	public String type = null;
	public String fileName = null;
	public String comment = null;
	public Date date = null;

	public BugAttachment(String fileName) throws IOException {
		this.fileName = fileName;
		BufferedReader reader = new BufferedReader(new FileReader(
			new File(BugManager.getBugDirectory(), fileName)));
		String line = reader.readLine();
		date = null;
		comment = null;
		// The comment line is optional; a file without it starts directly with the bug id.
		if(line.indexOf("comment:") == 0) {
			comment = line.substring(8);
			line = reader.readLine();
			try {
				long time = Long.parseLong(line);
				// A number above 100000 is taken as a time in milliseconds; a smaller one, such as
				// "12", is left in line and parsed below as the bug id.
				if (time > 100000) {
					date = new Date(time);
					line = reader.readLine();
				}
			} catch (Exception e) {
			}
		}
		bugId = Long.valueOf(line).longValue();
		name = reader.readLine();
		type = reader.readLine();
		reader.close();
	}
	/**
	 * Returns null if all three charset names are rejected.
	 */
	public static byte[] toBytes(String content) {
		byte[] bytes = null;
		// Use a char set that preserves each byte.
		try {
			bytes = content.getBytes("ISO-8859-1");
		} catch (Exception e){
			e.printStackTrace();
			try {
				bytes = content.getBytes("ISO8859_1");
			} catch (Exception e1){
				e1.printStackTrace();
				try {
					bytes = content.getBytes("LATIN1");
				} catch (Exception e2){
					e2.printStackTrace();
				}
			}
		}
		return bytes;
	}
	/**
	 * The header goes out through the platform default charset, the body through toBytes; the
	 * timestamp line is written only when date is set, matching the optional read.
	 */
	private void writeContent(String content) throws IOException {
		byte[] bytes = toBytes(content);
		FilterOutputStream out = new DataOutputStream(new FileOutputStream(
			new File(BugManager.getBugDirectory(), fileName)));
		String s = "comment:" + comment + "\r\n";
		if(date != null){
			s += date.getTime() + "\r\n";
		}
		s += bugId + "\r\n";
		s += name + "\r\n";
		s += type + "\r\n";
		out.write(s.getBytes());
		out.write(bytes);
		out.close();
	}

	public void save() throws IOException {
		// readContent must run first: opening the FileOutputStream in writeContent truncates the
		// file, so reading afterwards would lose the body.
		writeContent(readContent());
	}

	public BugAttachment(long bugId, String name, String type, String content, String comment)
			throws IOException {
		this.bugId = bugId;
		this.name = name;
		this.type = type;
		this.comment = comment;
		long id = BugManager.getId(BugManager.ATTACH_FILE);
		this.fileName = "A" + id + ".att";
		// Setting the date makes writeContent include the timestamp line.
		date = new Date();
		writeContent(content);
	}

	public String readContent() throws IOException {
		DataInputStream in = new DataInputStream(new	FileInputStream(
			new File(BugManager.getBugDirectory(), fileName)));
		String line = in.readLine();
		if(line.indexOf("comment:") == 0){
			line = in.readLine();
			try {
				long time = Long.parseLong(line);
				if (time > 100000) {
					line = in.readLine();
				}
			} catch (Exception e) {
			}
		}
		line = in.readLine(); // name
		line = in.readLine(); // type
		// Reads in 1000-byte chunks until read returns -1 at end of stream.
		byte[] bytes = new byte[1000];
		int n = 0;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		do{
			n = in.read(bytes, 0, bytes.length);
			if(n > 0) buf.write(bytes, 0, n);
		} while(n >= 0);
		in.close();
		// The hibyte argument 0 turns each byte into a char from 0 to 255, the inverse of toBytes.
		String s = buf.toString(0);
		writeTextFile("AD.gif", s);
		return s;
	}
	/**
	 * The path is used as given, not resolved against the bug directory; an existing file is
	 * overwritten and errors are printed, not thrown.
	 */
	public static void writeTextFile(String fileName, String contents) {
		try {
			byte[] bytes = toBytes(contents);
			FilterOutputStream out = new DataOutputStream(new	FileOutputStream(
				fileName, false));
			out.write(bytes);
			out.close();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}

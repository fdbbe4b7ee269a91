package unnamed;

import com.other.BugManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * A numbered record with a title and notes, stored as a
 * file in the bug directory.
 *
 */
public class ReturnRecord {
	/**
	 * The id of this record.
	 */
	public Integer id = new Integer(-1);
	public String title = "";
	public String notes = "";

	public ReturnRecord() {}
	// name of the file in the bug directory
	public String fileName = null;

	public ReturnRecord(String fileName) throws IOException {
		this();
		/**
		*	Read the data in bug manager
		*
		* 1234
		* My Title
		* [
		*	notes...
		* ]
		*/
		BufferedReader	reader = new  BufferedReader(new FileReader(
			new File(BugManager.getBugDirectory(), fileName)));
		this.id = new Integer(reader.readLine());
		this.title = reader.readLine();
		reader.readLine();
		StringBuffer notes = new StringBuffer();
		String line = reader.readLine();
		while(line != null && !line.equals("]")){
			notes.append(line);
			notes.append("\r\n");
			line = reader.readLine();
		}
		this.notes = notes.toString();
		reader.close();
	}

	/**
	 * Stores the information of this object in a
	 * file in the bug directory.
	 */
	public void save() throws IOException {
		if(this.fileName == null){
			long id = BugManager.getId(BugManager.RETURN_FILE);
			this.fileName = "rm" + id + ".ret";
			this.id = new Integer((int) id);
		}
		BufferedWriter writer = new BufferedWriter(new FileWriter(
			new File(BugManager.getBugDirectory(), fileName)));
		writer.write(this.toString());
		writer.close();
	}

	public String toString() {
		StringBuffer out = new StringBuffer();
		out.append(id);
		out.append("\r\n");
		out.append(title);
		out.append("\r\n[\r\n");
		out.append(notes);
		out.append("\r\n]");
		return out.toString();
	}
}

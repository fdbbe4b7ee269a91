/*
 * Keeps one open zip archive per process and reads named entries from it. The first getInstance
 * call opens the archive at its path, and later calls return that instance and ignore their
 * argument. Lookups return null instead of throwing when an entry is missing or cannot be read.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResources {
	public ZipFile zip;
	public static ZipResources instance = null;
	
	private ZipResources(String zippath) throws IOException {
		zip = new ZipFile(zippath);
	}
	
	public static ZipResources getInstance(String zippath) throws IOException {
		if (instance == null) {
			instance = new ZipResources(zippath);
		}
		
		return instance;
	}
	
	public InputStream openStream(String name) {
		try {
			return zip.getInputStream(zip.getEntry(name));
		} catch (Exception ex) {}
		
		return null;
	}
	public ZipEntry getEntry(String name) {
		try {
			return zip.getEntry(name);
		} catch (Exception ex) {}
		
		return null;
	}
}

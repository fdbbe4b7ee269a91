/*
 * A lazily created singleton that reads a registration file from the work directory and XORs its
 * bytes, taken as a number, with bytes from a bundled resource. If the decoded text starts with
 * "OK", it raises the bug limit and marks the installation registered. The static fields maxBugs,
 * registered and demoMessage hold the result and keep their defaults (25 bugs, unregistered) when
 * the file cannot be read or does not decode to that prefix. isBugLimitReached compares the limit
 * with the size of the stored bug list.
 */
package unnamed;

import com.other.BugManager;
import com.other.ConfigInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class LicenseManager 
{
	public static LicenseManager instance = null;
    public boolean valid = false;
    public static String demoMessage = "This is the FREE DEMO version of Fast BugTrack.  It is limited to 25 bugs.\nGo to http://www.vendor.example/ to get the full version.";
    public static int maxBugs = 25;
    public static boolean registered = false;
    
    private LicenseManager() {
    	String license = ConfigInfo.getInstance().getWorkDir();
    	try {
	    	File regFile = new File(license, "reg.bin");
	    	InputStream fis = new FileInputStream(regFile);
	    	// At most 1000 bytes are taken in one read, and c is trimmed to the count actually
	    	// read; an empty file makes read return -1, and new byte[-1] then throws into the
	    	// empty catch.
	    	byte b[] = new byte[1000];
	    	for (int k = 0; k < 1000; k++) b[k] = 0x00;
	    	int i = fis.read(b, 0, 1000);
	    	fis.close();
	    	byte c[] = new byte[i ];
	    	System.arraycopy(b, 0, c, 0, i);
	    	
	    	BigInteger enc = new BigInteger(c);
	
	    	byte a[] = new byte[512];
	    	// The singleton ignores its path argument once created, so this depends on
	    	// ZipResources having already been opened with a real archive path.
	    	InputStream is = ZipResources.getInstance("").openStream("com/other/test.jpg");
	    	is.read(a, 0, 512);
	    	is.close();
	
	    	// the registration file is decoded by XOR with the key bytes bundled as a resource
	    	BigInteger serial = new BigInteger(a);
	    	
	    	enc = enc.xor(serial);
	    	byte clear[] = enc.toByteArray();
	    	String reg = new String(clear);
	    	
	    	// The text is split on ":", and the second token is the license type.
	    	if (reg.indexOf("OK") == 0) {
	    		StringTokenizer attribs = new StringTokenizer(reg, ":");
	    		
	    		String prefix = attribs.nextToken();
	    		
	    		String type = attribs.nextToken();
    			Date expires = new Date(102, Calendar.JUNE, 1, 0, 0, 0);
	    		Date notbefore = null;
	    		boolean tmpexpired = false;
	    		
	    		maxBugs = 1000000;
	    		registered = true;
	    		
	    		// Type "1" takes the message from character 5 onward and keeps the built-in
	    		// expiry. Other types read the expiry in milliseconds, then a not-before value in
	    		// milliseconds where "0" means none, then the message.
	    		if (type.equals("1")) {
	    			demoMessage = reg.substring(5);
	    		} else {
		    		String s = attribs.nextToken();
		    		expires = new Date(Long.parseLong(s));
		    		s = attribs.nextToken();
		    		if (!s.equals("0"))
		    			notbefore = new Date(Long.parseLong(s));
		    		demoMessage = attribs.nextToken();
	    		}
	    		
	    		Date today = new Date();
	    		if (notbefore != null && today.after(notbefore)) {
	    			tmpexpired = true;
	    		}
	    		
	    		Date releasedate = BugTrack.releaseDate;
	    		// setYear changes the shared BugTrack.releaseDate object itself, since the local
	    		// variable refers to the same Date.
	    		releasedate.setYear(releasedate.getYear() - 1);
	    		if (releasedate.after(expires)) {
	    			tmpexpired = true;
	    		}
	    		
	    		// Either condition restores the 25-bug limit and unregistered state, but
	    		// demoMessage keeps the parsed text.
	    		if (tmpexpired) {
	    			System.err.println("Lincese error: Please contact Examplesoft http://www.vendor.example/");
	    			maxBugs = 25;
	    			registered = false;
	    		}
	    	}
    	} catch (Exception ex) {
    	}
    }
    
    static public LicenseManager getInstance() {
    	if (instance == null) instance = new LicenseManager();
    	return instance;
    }
    
    public boolean isBugLimitReached() {
	 	// The limit counts as reached once the stored bug count equals or exceeds it; for example,
	 	// 25 bugs against a limit of 25.
	 	return getMaxBugs() <= BugManager.getList().size();
    }
    
    public boolean isRegistered() {
    	return registered;
    }
    
    public long getMaxBugs() {
    	return maxBugs;
    }
    
    public String getDemoMessage() {
    	return demoMessage;
    }
}

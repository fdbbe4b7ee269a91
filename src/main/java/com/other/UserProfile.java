/*
 * Loads and saves one user's settings as a line-based file in the bug directory, and registers
 * each saved profile with the manager. The lines are login id, email, size and a space-separated
 * list of menu integers, then optional REVERSEDETAIL and "groupName: " lines. init gives a new
 * profile menu columns 1 to 6, and store picks a "U<id>.use" name on the first save.
 */
package com.other;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * Store the user information
 *
 */
public class UserProfile {
	public String mLoginId = null;
	public String mFilename=null;
	public String mEmailAddress=null;
	public boolean mSendEmail=false;
	/**
	 * Menu column numbers in display order; store needs this to be non-null.
	 */
	public Vector mMenu=null;
	public int mSize=100;
	public int mUid=-1;
	public String mGroupName=null;
	public boolean mDetailReversed = false;
	
	public UserProfile() {}
	public UserProfile(String filename) 
	throws IOException {
		mFilename = filename;
		BufferedReader buffer;
		Vector v;
		String s;
		buffer = new BufferedReader(new FileReader(new File(BugManager.getBugDirectory(), filename)));
		mLoginId=buffer.readLine();
		mEmailAddress=buffer.readLine();
		s=buffer.readLine();
		mSize=Integer.parseInt(s);
		s = buffer.readLine();
		v = new Vector();
		// Each token must parse as an integer, or NumberFormatException escapes the constructor.
		StringTokenizer toke = new StringTokenizer(s, " ");
		while(toke.hasMoreTokens()) {
			s=toke.nextToken();
			Integer i = new Integer(s);
			v.addElement(i);
		}
		mMenu=v;
		mSendEmail=false;
		// Handles the optional trailing lines: any exception here, including one from a missing
		// line, is ignored and the defaults stay.
		try {
			s=buffer.readLine();
			if (s!=null && s.equals("REVERSEDETAIL")) {
				mDetailReversed = true;
				s=buffer.readLine();
			}
			// 11 is the length of "groupName: ", so "groupName: dev" yields "dev".
			if (s.indexOf("groupName: ")==0) {
				mGroupName=s.substring(11);
			}
		} catch (Exception e) {}
		buffer.close();
	}
	public void init(String loginId) {
		mLoginId = loginId;
		Vector v = new Vector();
		for (int c=1;c<=6;c++) {
			v.addElement(new Integer(c));
		}
		mMenu=v;
	}
	public void store()
	throws IOException {
		BufferedWriter buffer;
		
		if (mFilename==null) {
			long uidNum=BugManager.getId(BugManager.UID_FILE);
			mFilename="U"+uidNum+".use";
		}
		buffer = new BufferedWriter(new FileWriter(new File(BugManager.getBugDirectory(), mFilename)));
		buffer.write(mLoginId+"\r\n");
		if (mEmailAddress==null) {
			buffer.write("\r\n");
		} else {
			buffer.write(mEmailAddress+"\r\n");
		}
		buffer.write(mSize+"\r\n");
		StringBuffer sb = new StringBuffer();
		for (int c=0; c < mMenu.size(); c++) {
			sb.append(mMenu.elementAt(c).toString()+" ");
		}
		buffer.write(sb.toString()+"\r\n");
		if (mDetailReversed) {
			buffer.write("REVERSEDETAIL\r\n");
		}
		// A group that is unknown or has the default id is dropped from the profile and not
		// written.
		if (mGroupName!=null) {
			Group g=BugManager.getGroup(mGroupName);
			if (g==null || g.mGroupId.equals(Group.DEFAULTID)) {
				mGroupName=null;
			} else {
				buffer.write("groupName: "+mGroupName+"\r\n");
			}
		}
		buffer.close();
		// Registration runs after every completed write.
		BugManager.addUserProfile(this);
	}	
}

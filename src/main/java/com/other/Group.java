/*
 * Holds a group and saves it as a text file in the bug directory. The file has an id line, a name
 * line, a bracketed project list, a bracketed group list and an optional CanSeeInternalFalse line.
 * The constructor reads this format and store writes it back with CRLF line ends. The default id
 * makes the project and user sets come back null.
 */
package com.other;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public class Group {
  /**
   * getProjectSet and getUserSet return null for a group with this id.
   */
  public static Integer DEFAULTID = new Integer(-1);
  public static String MASTERGROUP = "Master List";
  public Integer mGroupId;
  public String mGroupName;
  public Vector mProjectList; //- Vector<Strings>
  public Vector mGroupList; //- Vector<Strings>
  public String mFilename;
  public boolean mCanSeeInternal = true;
  
  public Group() {
    mProjectList = new Vector();
    mGroupList = new Vector();
  }
  
  /**
   * A non-numeric or missing first line throws, and the finally block still closes the reader.
   */
  public Group(String filename) throws IOException {
    this();
    mFilename = filename;
    BufferedReader reader = new BufferedReader(new FileReader(new File(BugManager.getBugDirectory(), filename)));
    
    try {
      mGroupId = new Integer(reader.readLine());
      mGroupName = reader.readLine();
      reader.readLine();
      String line = reader.readLine();
      // Stops at "]" or at end of file, so a cut-off file yields a partial list.
      while ( line != null && ! line.equals("]")) {
        mProjectList.addElement(line);
        line = reader.readLine();
      }
      reader.readLine();
      line = reader.readLine();
      while ( line != null && ! line.equals("]")) {
        mGroupList.addElement(line);
        line = reader.readLine();
      }
      line = reader.readLine();
      if(line != null && line.indexOf("CanSeeInternalFalse") >= 0) {
      	mCanSeeInternal = false;
      }
    } finally {
      reader.close();
    }
  }
  
  public Vector getProjectSet() {
  	if ( DEFAULTID.equals(mGroupId) )
  		return null;
    // The list is cloned, so callers can change the returned Vector without changing the group.
    return (Vector)mProjectList.clone();
  }
  
  public Vector getUserSet() {
  	if ( DEFAULTID.equals(mGroupId) )
  		return null;
    return BugManager.getUsersForGroup(this);
  }
  
  public void store() throws IOException {
    if ( mFilename == null ) {
      // The first store takes a new id, e.g. 7 gives the file G7.grp and group id 7; later stores
      // overwrite that file.
      long id = BugManager.getId(BugManager.GROUP_FILE);
      mFilename = "G" + id + ".grp";
      mGroupId = new Integer((int)id);
    }
    BufferedWriter writer = new BufferedWriter(new FileWriter(new File(BugManager.getBugDirectory(), mFilename)));
    writer.write(mGroupId + "\r\n");
    writer.write(mGroupName + "\r\n[\r\n");
    for (int i = 0; i < mProjectList.size(); i++) {
      writer.write(mProjectList.elementAt(i) + "\r\n");
    }
    writer.write("]\r\n");
    writer.write("[\r\n");
    for (int i = 0; i < mGroupList.size(); i++) {
      writer.write(mGroupList.elementAt(i) + "\r\n");
    }
    writer.write("]\r\n");
    // Written only when false, since the constructor's default of true covers a missing line.
    if(mCanSeeInternal == false)
    	writer.write("CanSeeInternalFalse\r\n");
    	
    writer.close();
  }
  
  public FilterStruct getFilter() {
  	// A group without projects gives no filter; otherwise the filter is limited to a copy of the
  	// project list.
  	if ( mProjectList == null || mProjectList.size() == 0 )
  		return null;
    FilterStruct fs = new FilterStruct();
    fs.mProject = (Vector)mProjectList.clone();
    return fs;
  }
  
  /* Return a vector of the users in this group */
  public Vector getUsers() {
    return BugManager.getUsersInGroup(this);
  }
}

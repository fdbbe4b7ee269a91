/*
 * Holds one bug-list filter: a set of optional criteria, each left at an unset value (null, empty,
 * -1 or 0) when unused, plus flags for hiding closed bugs and for whether any criteria are set. A
 * filter is built from request attributes by populateFilterStruct, or read back by the file
 * constructor from the Name:value text file that store writes into the bug directory. bugPass
 * tests one BugStruct against every set criterion, and the filterBugs overloads apply it to a
 * collection of bugs. toString and toHtmlString render the criteria as display text carrying <SUB
 * ...> markers, while equals and hashCode compare the criteria.
 */
package com.other;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FilterStruct implements Cloneable {

  /**
   * Static, so every filter shares it; bugPass reads its login attribute to resolve CURRENT_USER
   * in the assigned-to and entered-by criteria. It must hold the current request before filtering,
   * or CURRENT_USER is compared as literal text.
   */
  public static Request reqGettingFilter = null;

  public boolean mSystemFilter = false;
  
  public String mAssignedTo = null;

  public String mEnteredBy = null;

  /**
   * Status values; a bug passes if its current status equals any element. store writes one Status
   * line per element, and the loader appends each one back in file order.
   */
  public Vector mStatus = null;

  public String mSubject = null;

  public String mEnvironment = null;

  public String mArea = null;

  /**
   * Projects that a bug's project must be among; populateFilterStruct adds at most one, while
   * repeated Project lines in a file can add several.
   */
  public Vector mProject = null;

  /**
   * -1 means no priority criterion; otherwise it is compared to the bug's priority using
   * mPriorityOp.
   */
  public int mPriority = -1;

  /**
   * Operator code taken from the constants below; 0 means unset, and a set priority or date paired
   * with operator 0 rejects every bug.
   */
  public int mPriorityOp = 0;

  public Date mDateEntered = null;

  public int mDateEnteredOp = 0;

  /**
   * -1 means unset; bugPass, store and toString only act on values above zero, and the same holds
   * for mParent.
   */
  public long mBugId = -1;

  /**
   * Independent of the criteria: clear leaves it alone, and only toggleClosed flips it.
   */
  public boolean mHideClosed = true;

  public Date mActualCompletionDate = null;

  public int mActualCompletionDateOp = 0;

  public Date mRequestedDueDate = null;

  public int mRequestedDueDateOp = 0;

  /**
   * The hours and percent fields treat any negative value as unset; zero and above must match the
   * bug exactly.
   */
  public double mActualHours = -1;

  public double mEstimatedHours = -1;

  public long mParent = -1;

  public double mPercentComplete = -1;

  public String mBody = null;

  /**
   * Maps a boxed Integer user field id to the text searched for in that field.
   */
  public Hashtable mUserFields = null;

  /**
   * Comes from the file, or from store when it allocates a new file name; -1 otherwise.
   */
  public int mFilterId = -1;

  public String mFilterName = null;

  public String mFilterOwner = null;

  /**
   * File name relative to the bug directory; when it is null or empty, store allocates one.
   */
  public String mFilename = null;

  /**
   * True while no criteria are set, and toHtmlString shows the description and clear link only
   * when it is false. Both loading paths set it false, even if nothing was read.
   */
  public boolean mClear = true;

  /**
   * Operator codes stored in the *Op fields; opstring prints them as <, <=, =, >= and >.
   */
  public static final int LESSTHAN = 1;

  public static final int LESSTHANEQUAL = 2;

  public static final int EQUAL = 3;

  public static final int GREATERTHANEQUAL = 4;

  public static final int GREATERTHAN = 5;

  /**
   * Passing this as nextPage to toHtmlString yields the description without any links.
   */
  public static final String NOFILTERLINK = "NOLINK";

  public FilterStruct() {

  }

  /**
   * Reads a filter saved by store. Each line is split at its first colon; the part before it gets
   * an m prefix and names a public field found by reflection, and the value is converted according
   * to that field's type. Lines without a matching field land in the catch: those containing
   * UserField are parsed as user field entries, and the rest print a stack trace and are skipped.
   * Class.forName is why ClassNotFoundException is declared.
   */
  public FilterStruct(String file) throws IOException, ClassNotFoundException{

    mFilename = file;

    // The name is resolved against BugManager's bug directory, the same place store writes to.
    BufferedReader br = new BufferedReader(new FileReader(new File(BugManager.getBugDirectory(), file)));

    String line = null;
    Class thisClass = this.getClass();

    Class stringClass = Class.forName("java.lang.String");
    Class vectorClass = Class.forName("java.util.Vector");
    Class intClass = int.class;
    Class dateClass = Class.forName("java.util.Date");
    Class longClass = long.class;
    Class doubleClass = double.class;
    Class boolClass = boolean.class;
    
    try {
      // Each line is "Name:value" and is stored into the public field "mName" by reflection
      while ((line = br.readLine()) != null) {

        String name = null;
        Field f = null;
        String val = null;
        try {

          // Example: the line Priority:3 gives the field mPriority and the value 3, stored as an
          // int. Everything after the first colon is kept, so values may themselves contain
          // colons.
          name = "m" + line.substring(0, line.indexOf(':'));
          val = line.substring(line.indexOf(':') + 1);

          f = thisClass.getField(name);
          if (f.getType().equals(stringClass)) {
            f.set(this, val);
          } else if (f.getType().equals(intClass)) {
            // Field.set unwraps the Integer into the primitive int field; the Double, Long and
            // Boolean cases below work the same way.
            f.set(this, new Integer(val));
          } else if (f.getType().equals(doubleClass)) {
            f.set(this, new Double(val));
          } else if (f.getType().equals(dateClass)) {
            // Dates are read as epoch milliseconds, the form store writes them in.
            f.set(this, new Date(Long.parseLong(val)));
          } else if (f.getType().equals(longClass)) {
            f.set(this, new Long(val));
          } else if (f.getType().equals(boolClass)) {
            f.set(this, new Boolean(val));
          } else if (f.getType().equals(vectorClass)) {
            // Reuses the vector set by an earlier line of the same name, so Status:Open followed
            // by Status:New gives [Open, New].
            Vector v = (Vector) f.get(this);
            if (v == null) {
              v = new Vector();
            }
            v.addElement(val);
            f.set(this, v);
          }
        } catch (Exception e) {

          // User field lines have no matching field, so getField throws and they arrive here. The
          // prefix UserField is nine characters long, so UserField12:abc gives id 12 and value
          // abc.
          if (line.indexOf("UserField") > -1) {

            Integer id = Integer.valueOf(line.substring(9, line.indexOf(":")));
            String value = line.substring(line.indexOf(':') + 1);
            if (mUserFields == null) {
              mUserFields = new Hashtable();
            }
            mUserFields.put(id, value);
          } else {
            e.printStackTrace();
          }
        }
      }
    } finally {
      // Closed in finally so the reader is released even when an exception leaves the loop.
      br.close();
    }
    // Marks the filter as having criteria even if the file held none.
    mClear = false;
  }

  /**
   * Builds a new filter from request attributes, reading each field under its own field name. Each
   * numeric value is parsed in its own try, so a missing or malformed value leaves just that field
   * at its unset default. Keys of req.mCurrent that parse as integers are taken as user field ids.
   */
  public static FilterStruct populateFilterStruct(Request req) {

    FilterStruct fs = new FilterStruct();

    String systemFlag = req.getAttribute("SystemFilter");
    // Any non-empty SystemFilter attribute sets the flag, whatever its text.
    if (systemFlag != null && systemFlag.length() > 0) {
      fs.mSystemFilter = true;
    }
    
    fs.mAssignedTo = req.getAttribute("mAssignedTo");

    fs.mEnteredBy = req.getAttribute("mEnteredBy");

    fs.mClear = false;

    // getAttributes returns every value of a multi-select; a null array leaves the status vector
    // empty, which bugPass treats as no criterion.
    String statuses[] = req.getAttributes("mStatus");
    fs.mStatus = new Vector();
    int i = 0;
    for (; statuses != null && i < statuses.length; i++) {
      fs.mStatus.addElement(statuses[i]);
    }

    fs.mSubject = req.getAttribute("mSubject");

    fs.mBody = req.getAttribute("mBody");

    fs.mEnvironment = req.getAttribute("mEnvironment");

    fs.mArea = req.getAttribute("mArea");

    fs.mProject = new Vector();
    String project = req.getAttribute("mProject");
    if (project != null && project.length() > 0) {
      fs.mProject.addElement(project);
    }

    try {
      // If the priority parses but its operator does not, the catch resets the priority, so no
      // priority criterion is left with operator 0.
      fs.mPriority = Integer.parseInt(req.getAttribute("mPriority"));
      fs.mPriorityOp = Integer.parseInt(req.getAttribute("mPriorityOp"));

    } catch (Exception e) {
      fs.mPriority = -1;
    }

    try {
      fs.mBugId = Long.parseLong(req.getAttribute("mBugId"));
    } catch (Exception e) {
    }

    try {
      // A missing attribute throws on toString and unparsable text throws from Date.parse; either
      // way the date stays null. Date.parse reads text without a zone in the default time zone.
      fs.mDateEntered = new Date(Date.parse(req.getAttribute("mDateEntered")
          .toString()));
      fs.mDateEnteredOp = Integer.parseInt(req.getAttribute("mDateEnteredOp"));
    } catch (Exception e) {
    }

    try {
      fs.mActualCompletionDate = new Date(Date.parse(req.getAttribute(
          "mActualCompletionDate").toString()));
      fs.mActualCompletionDateOp = Integer.parseInt(req
          .getAttribute("mActualCompletionDateOp"));
    } catch (Exception e) {
    }

    try {
      fs.mRequestedDueDate = new Date(Date.parse(req.getAttribute(
          "mRequestedDueDate").toString()));
      fs.mRequestedDueDateOp = Integer.parseInt(req
          .getAttribute("mRequestedDueDateOp"));
    } catch (Exception e) {
    }

    try {
      fs.mParent = Long.parseLong(req.getAttribute("mParent"));
    } catch (Exception e) {
    }

    try {
      fs.mActualHours = Double.valueOf(req.getAttribute("mActualHours"))
          .doubleValue();
    } catch (Exception e) {
    }

    try {
      fs.mEstimatedHours = Double.valueOf(req.getAttribute("mEstimatedHours"))
          .doubleValue();
    } catch (Exception e) {
    }

    try {
      fs.mPercentComplete = Double.valueOf(req.getAttribute("mPercentComplete"))
          .doubleValue();
    } catch (Exception e) {
    }

    // Request-built filters start without an id; store assigns one when it allocates a file name.
    fs.mFilterId = -1;
    fs.mFilterName = req.getAttribute("mFilterName");
    if (fs.mFilterName != null && fs.mFilterName.length() > 0) {
      // An owner is recorded only for named filters, taken from the user profile in the long-term
      // session map.
      UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");
      if (up != null) {
        fs.mFilterOwner = up.mLoginId;
      }
    }
    // Numeric request keys are user field ids
    Enumeration e = req.mCurrent.keys();
    while (e.hasMoreElements()) {
      String ele = (String) e.nextElement();
      try {
        // Non-numeric keys throw here and are skipped by the empty catch, as is any failure
        // looking up or storing the field.
        int id = Integer.parseInt(ele);
        String val = (String) req.mCurrent.get(ele);
        UserField uf = BugManager.getField(id);
        fs.setUserField(uf, val);
      } catch (Exception exp) {

      }
    }
    return fs;
  }

  /**
   * Keys are boxed Integer ids, the same kind the file constructor stores, so bugPass and toString
   * can cast them back.
   */
  private void setUserField(UserField uf, String val) {
    if (mUserFields == null) {
      mUserFields = new Hashtable();
    }
    mUserFields.put(new Integer(uf.mId), val);
  }

  /**
   * Writes each set criterion as a Name:value line ending in CRLF and skips fields still at their
   * unset values, so the constructor leaves those at their defaults on reload. FilterId,
   * FilterName and FilterOwner are written in every case. A filter without a file name first gets
   * one from the next filter id: id 42 gives F42.flt and mFilterId 42.
   */
  public void store() throws IOException {
  
    if (mFilename == null || mFilename.length() == 0) {
      long id = BugManager.getId(BugManager.FILTER_FILE);
      mFilename = "F" + id + ".flt";
      mFilterId = (int) id;
    }
    
    // FileWriter replaces any earlier contents of the file.
    BufferedWriter bw = new BufferedWriter(new FileWriter(new File(BugManager.getBugDirectory(), mFilename)));
    
    try {
      if (mSystemFilter) {
        // The constructor parses this back with Boolean, which reads only true as true.
        bw.write("SystemFilter:true\r\n");
      }
      if (mAssignedTo != null && mAssignedTo.length() > 0) {
        // oneLine keeps each value on a single line, because the constructor reads one entry per
        // line.
        bw.write("AssignedTo:" + oneLine(mAssignedTo) + "\r\n");
      }

      if (mEnteredBy != null && mEnteredBy.length() > 0) {
        bw.write("EnteredBy:" + oneLine(mEnteredBy) + "\r\n");
      }
      if (mStatus != null && mStatus.size() > 0) {
        for (int x = 0; x < mStatus.size(); x++) {
          bw.write("Status:" + oneLine(mStatus.elementAt(x)) + "\r\n");
        }
      }
      if (mSubject != null && mSubject.length() > 0) {

        bw.write("Subject:" + oneLine(mSubject) + "\r\n");
      }
      if (mBody != null && mBody.length() > 0) {
        bw.write("Body:" + oneLine(mBody) + "\r\n");
      }
      if (mEnvironment != null && mEnvironment.length() > 0) {
        bw.write("Environment:" + oneLine(mEnvironment) + "\r\n");
      }
      if (mArea != null && mArea.length() > 0) {
        bw.write("Area:" + oneLine(mArea) + "\r\n");
      }
      if (mProject != null && mProject.size() > 0) {
        for (int x = 0; x < mProject.size(); x++) {
          bw.write("Project:" + oneLine(mProject.elementAt(x)) + "\r\n");
        }
      }
      if (mPriority != -1) {
        bw.write("Priority:" + mPriority + "\r\n");
        bw.write("PriorityOp:" + mPriorityOp + "\r\n");
      }
      if (mDateEntered != null) {
        bw.write("DateEntered:" + mDateEntered.getTime() + "\r\n");
        bw.write("DateEnteredOp:" + mDateEnteredOp + "\r\n");
      }
      if (mActualCompletionDate != null) {
        bw.write("ActualCompletionDate:" + mActualCompletionDate.getTime()
            + "\r\n");
        bw.write("ActualCompletionDateOp:" + mActualCompletionDateOp + "\r\n");
      }
      if (mRequestedDueDate != null) {
        bw.write("RequestedDueDate:" + mRequestedDueDate.getTime() + "\r\n");
        bw.write("RequestedDueDateOp:" + mRequestedDueDateOp + "\r\n");
      }

      if (mEstimatedHours >= 0) {
        bw.write("EstimatedHours:" + mEstimatedHours + "\r\n");
      }
      if (mActualHours >= 0) {
        bw.write("ActualHours:" + mActualHours + "\r\n");
      }
      if (mPercentComplete >= 0) {
        bw.write("PercentComplete:" + mPercentComplete + "\r\n");
      }
      if (mBugId > 0) {
        bw.write("BugId:" + mBugId + "\r\n");
      }
      if (mParent > 0) {
        bw.write("Parent:" + mParent + "\r\n");
      }
      if (mUserFields != null) {

        Enumeration e = mUserFields.keys();
        while (e.hasMoreElements()) {
          Object ele = e.nextElement();
          Object val = mUserFields.get(ele);
          if (val != null && val.toString().length() > 0) {
            // Written as UserField<id>:value; since no field named mUserField<id> exists, the
            // constructor routes these lines to its user field branch.
            bw.write("UserField" + ele + ":" + oneLine(val) + "\r\n");
          }
        }
      }

      bw.write("FilterId:" + mFilterId + "\r\n");
      bw.write("FilterName:" + oneLine(mFilterName) + "\r\n");
      bw.write("FilterOwner:" + oneLine(mFilterOwner) + "\r\n");
    } finally {
      bw.close();
    }
  }

  /**
   * Replaces CR and LF with spaces; String.valueOf turns null into the text null.
   */
  private String oneLine(Object val) {
    return String.valueOf(val).replace('\r', ' ').replace('\n', ' ');
  }

  /**
   * Resets every criterion to the unset values the other methods test for; mHideClosed, the filter
   * id, name and owner, and the file name are kept.
   */
  private void clearInternal() {
    mSystemFilter = false;
    mAssignedTo = null;
    mEnteredBy = null;
    mStatus = null;
    mSubject = null;
    mBody = null;
    mEnvironment = null;
    mArea = null;
    mProject = null;
    mPriority = -1;
    mPriorityOp = 0;
    mDateEntered = null;
    mDateEnteredOp = 0;
    mBugId = -1;
    mActualCompletionDate = null;
    mActualCompletionDateOp = 0;
    mRequestedDueDate = null;
    mRequestedDueDateOp = 0;
    mActualHours = -1;
    mEstimatedHours = -1;
    mParent = -1;
    mPercentComplete = -1;
    mUserFields = null;
  }

  /**
   * Besides clearing the criteria, marks the filter as empty so toHtmlString drops its
   * description.
   */
  public void clear() {
    clearInternal();
    mClear = true;
  }

  /**
   * Returns the new value, which is true when closed bugs are now hidden.
   */
  public boolean toggleClosed() {
    mHideClosed = !mHideClosed;
    
    return mHideClosed;
  }

  /**
   * Builds one URL query parameter: build("a", "x y") gives &a=x+y, while null yields an empty
   * string. The one-argument URLEncoder.encode uses the platform default encoding.
   */
  private String build(String name, String val) {
    if (val == null) {
      return "";
    }
    return "&" + name + "=" + URLEncoder.encode(val);
  }

  /**
   * Returns true when the bug meets every set criterion, testing each in turn and returning false
   * at the first miss. Plain field comparisons come first; the body search, which may reload the
   * bug through BugManager, comes last so it runs only for bugs that passed everything else.
   */
  public boolean bugPass(BugStruct bs) {
    // Hides any bug whose status contains CLOSED in any letter case, such as Closed-Fixed.
    if (mHideClosed && bs.mCurrentStatus.toUpperCase().indexOf("CLOSED") >= 0) {
      return false;
    }
    if (mBugId > 0 && mBugId != bs.mId) {
      return false;
    }
    if (mParent > 0 && mParent != bs.mParent) {
      return false;
    }
    if (mAssignedTo != null && mAssignedTo.length() > 0) {
    
      String assignedTo = mAssignedTo;
      if ("CURRENT_USER".equals(assignedTo)) {
        if (reqGettingFilter != null) {
          assignedTo = reqGettingFilter.getAttribute("login");
        }
      }
      
      // Exact, case-sensitive match against the bug's current assignee.
      if (!bs.mCurrentAssignedTo.equals(assignedTo)) {
        return false;
      }
    }
    if (mEnteredBy != null && mEnteredBy.length() > 0) {
      String enteredBy = mEnteredBy;
      if ("CURRENT_USER".equals(enteredBy)) {
        if (reqGettingFilter != null) {
          enteredBy = reqGettingFilter.getAttribute("login");
        }
      }
      
      // A filter value of exactly @ is a substring test that passes any bug whose entered-by
      // contains @; any other value needs an exact match.
      if ("@".equals(enteredBy)) {
        if (bs.mEnteredBy.indexOf(enteredBy) < 0) {
          return false;
        }
      } else {
        if (!bs.mEnteredBy.equals(enteredBy)) {
          return false;
        }
      }
    }
    if (mStatus != null && mStatus.size() > 0) {
      boolean found = false;
      for (int x = 0; x < mStatus.size(); x++) {
        if (mStatus.elementAt(x).equals(bs.mCurrentStatus)) {
          found = true;
        }
      }
      if (!found) {
        return false;
      }
    }
    if (mProject != null && mProject.size() > 0) {
      if (!mProject.contains(bs.mProject)) {
        return false;
      }
    }
    if (mSubject != null && mSubject.length() > 0) {
      // Case-insensitive substring test on the subject.
      if (bs.mSubject.toUpperCase().indexOf(mSubject.toUpperCase()) < 0) {
        return false;
      }
    }

    if (mEnvironment != null && mEnvironment.length() > 0) {
      if (!bs.mEnvironment.equals(mEnvironment)) {
        return false;
      }
    }
    if (mArea != null && mArea.length() > 0) {
      if (!bs.mArea.equals(mArea)) {
        return false;
      }
    }
    // Rejects unless one of three cases holds: equal priorities with =, <= or >=; filter below the
    // bug's priority with < or <=; filter above it with > or >=. Example: filter 3 with LESSTHAN
    // passes a bug of priority 5 and rejects one of priority 2.
    if (mPriority != -1) {
      if ((mPriority != bs.mPriority
          || (mPriorityOp != EQUAL && mPriorityOp != LESSTHANEQUAL && mPriorityOp != GREATERTHANEQUAL))
          && (mPriority >= bs.mPriority
          || (mPriorityOp != LESSTHAN && mPriorityOp != LESSTHANEQUAL))
          && (mPriority <= bs.mPriority
          || (mPriorityOp != GREATERTHAN && mPriorityOp != GREATERTHANEQUAL))) {
        return false;
      }
    }
    // checkDate passes whenever the filter date is unset, so only set dates restrict.
    if (!checkDate(mDateEntered, mDateEnteredOp, bs.mDateEntered)) {
      return false;
    }

    if (!checkDate(mRequestedDueDate, mRequestedDueDateOp, bs.mRequestedDueDate)) {
      return false;
    }

    if (!checkDate(mActualCompletionDate, mActualCompletionDateOp,
        bs.mActualCompletionDate)) {
      return false;
    }

    // Hours and percent have no operator and must match exactly.
    if (mActualHours >= 0 && mActualHours != bs.mActualHours) {
      return false;
    }
    if (mEstimatedHours >= 0 && mEstimatedHours != bs.mEstimatedHours) {
      return false;
    }
    if (mPercentComplete >= 0 && mPercentComplete != bs.mPercentComplete) {
      return false;
    }
    // Each non-empty user field value must appear, ignoring case, inside the bug's value for that
    // id, and a bug with no value for that id fails.
    if (mUserFields != null) {

      Enumeration ele = mUserFields.keys();

      while (ele.hasMoreElements()) {

        Object key = ele.nextElement();
        Object value = mUserFields.get(key);

        if (value != null && value.toString().length() > 0) {
          String val = value.toString().toLowerCase();
          Object bsval = bs.getUserField(((Integer) key).intValue());
          if (bsval == null) {
            return false;
          } else {
            String tempUserVal = bsval.toString().toLowerCase();
            if (tempUserVal.indexOf(val) < 0) {
              return false;
            }
          }
        }
      }
    }
    if (mBody != null && mBody.length() > 0) {
      boolean result = true;

      try {
        String bod = mBody.toUpperCase();
        
        // Load the full history if the bug was not loaded with it
        if (bs.mBugHistory == null || bs.mBugHistory.size() == 0) {
          bs = BugManager.load(bs.mId);
        }
        
        // From here the result stays false until some history entry's description contains the
        // body text, ignoring case; any exception, including one from loading, also rejects the
        // bug.
        result = false;
        for (int x = 0; x < bs.mBugHistory.size(); x++) {
          BugEntry be = (BugEntry)bs.mBugHistory.elementAt(x);
          if (be.mDescription.toUpperCase().indexOf(bod) >= 0) {
            result = true;
            break;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        result = false;
      }
      if (!result) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Tests one bug date against a filter date and operator. An unset filter passes and a set filter
   * with no bug date fails. Otherwise the bug passes when the dates are equal with =, <= or >=,
   * when the bug date is later with > or >=, or when it is earlier with < or <=.
   */
  private boolean checkDate(Date filter, int op, Date bug) {
    boolean ok = true;
    if (filter != null) {
      if (bug == null) {
        return false;
      }
      // An equality filter matches any time on the same day
      if (op == EQUAL) {
        // Copies the bug date and moves it to local midnight with the Date setters; milliseconds
        // are left as they were, which is why a one-second tolerance is used. Example: a bug at
        // 14:30:12.500 on the filter's midnight day becomes midnight plus 500 ms, which is within
        // 1000 ms, so it passes.
        Date temp = new Date(bug.getTime());
        temp.setSeconds(0);
        temp.setMinutes(0);
        temp.setHours(0);
        if (Math.abs(temp.getTime() - filter.getTime()) <= 1000) {
          return true;
        }
      }
      // Reached when the same-day test fails; for EQUAL this now passes only when both dates are
      // the same exact millisecond.
      if (!(filter.equals(bug) && (op == EQUAL
          || op == LESSTHANEQUAL || op == GREATERTHANEQUAL))) {
        if (!(filter.before(bug) && (op == GREATERTHAN || op == GREATERTHANEQUAL))) {
          if (!(filter.after(bug) && (op == LESSTHAN || op == LESSTHANEQUAL))) {
            ok = false;
          }
        }
      }
    }

    return ok;
  }

  /**
   * Returns the passing bugs in enumeration order and consumes the enumeration. The other two
   * overloads run the same loop over a Hashtable's values, whose order is unspecified, and over a
   * Vector's elements.
   */
  public Vector filterBugs(Enumeration bugStructs) {

    Vector result = new Vector();

    while (bugStructs.hasMoreElements()) {
      BugStruct bs = (BugStruct) bugStructs.nextElement();
      if (bugPass(bs)) {
        result.addElement(bs);
      }
    }
    return result;
  }

  public Vector filterBugs(Hashtable bugs) {

    Vector result = new Vector();

    Enumeration e = bugs.elements();

    while (e.hasMoreElements()) {
      BugStruct bs = (BugStruct) e.nextElement();
      if (bugPass(bs)) {
        result.addElement(bs);
      }
    }
    return result;
  }

  public Vector filterBugs(Vector bugStructs) {
    Vector result = new Vector();

    Enumeration e = bugStructs.elements();

    while (e.hasMoreElements()) {
      BugStruct bs = (BugStruct) e.nextElement();
      if (bugPass(bs)) {
        result.addElement(bs);
      }
    }
    return result;
  }

  /**
   * Codes 1 to 5 are the LESSTHAN to GREATERTHAN constants; any other code, including the unset 0,
   * prints as an empty string.
   */
  public String opstring(int op) {

    if (op == 1) {
      return "<";
    } else if (op == 2) {
      return "<=";
    } else if (op == 3) {
      return "=";
    } else if (op == 4) {
      return ">=";
    } else if (op == 5) {
      return ">";
    }
    return "";

  }

  /**
   * Builds a comma-separated summary of the set criteria, keeping the <SUB ...> markers as literal
   * text. User-supplied values pass through MainMenu.escapeHtml, and labels come from
   * MainMenu.mTitleTable.
   */
  public String toString() {

    StringBuffer condition = new StringBuffer("<SUB sFilter>: ");
    // Empty until the first clause is appended and ", " after that, so every clause but the first
    // is preceded by a separator.
    String and = "";
    
    if (mAssignedTo != null && mAssignedTo.length() > 0) {
      
      String temp = MainMenu.escapeHtml(mAssignedTo);
      // The CURRENT_USER placeholder is shown as the <SUB login> marker rather than as its literal
      // text.
      if ("CURRENT_USER".equals(temp)) {
        temp = "<SUB login>";
      }
      
      if (and.equals(", ")) {
        condition.append(", ");
      }
      and = ", ";
      condition.append(
            MainMenu.mTitleTable.get(MainMenu.ASSIGNEDTO) + " = "
            + temp);
    }

    if (mEnteredBy != null && mEnteredBy.length() > 0) {
      
      String temp = MainMenu.escapeHtml(mEnteredBy);
      if ("CURRENT_USER".equals(temp)) {
        temp = "<SUB login>";
      }
      
      if (and.equals(", ")) {
        condition.append(", ");
      }
      and = ", ";
      condition.append(
            MainMenu.mTitleTable.get(MainMenu.ENTEREDBY) + " = "
            + temp);
    }

    if (mStatus != null && mStatus.size() > 0) {
      if (and.equals(", ")) {
        condition.append(", ");
      }
      and = ", ";
      condition.append(
            MainMenu.mTitleTable.get(MainMenu.STATUS) + " = " + MainMenu.escapeHtml(mStatus));
    }

    if (mSubject != null && mSubject.length() > 0) {
      if (and.equals(", ")) {
        condition.append(", ");
      }
      and = ", ";
      // The ~ sign marks the substring match that bugPass uses for subject and body; other fields
      // use =.
      condition.append(
            MainMenu.mTitleTable.get(MainMenu.SUBJECT) + " ~ " + MainMenu.escapeHtml(mSubject));
    }
    if (mBody != null && mBody.length() > 0) {
      if (and.equals(", ")) {
        condition.append(", ");
      }
      and = ", ";
      condition.append("<SUB sDescription> ~ " + MainMenu.escapeHtml(mBody));
    }
    if (mEnvironment != null && mEnvironment.length() > 0) {
      if (and.equals(", ")) {
        condition.append(", ");
      }
      and = ", ";
      condition.append(
            MainMenu.mTitleTable.get(MainMenu.ENVIRONMENT) + " = "
            + MainMenu.escapeHtml(mEnvironment));
    }
    if (mArea != null && mArea.length() > 0) {
      if (and.equals(", ")) {
        condition.append(", ");
      }
      and = ", ";
      condition.append(
            MainMenu.mTitleTable.get(MainMenu.AREA) + " = "
            + MainMenu.escapeHtml(mArea));
    }
    if (mProject != null && mProject.size() > 0) {
      if (and.equals(", ")) {
        condition.append(", ");
      }
      and = ", ";
      condition.append(
            MainMenu.mTitleTable.get(MainMenu.PROJECT) + " = "
            + MainMenu.escapeHtml(mProject));
    }
    if (mPriority != -1) {
      if (and.equals(", ")) {
        condition.append(", ");
      }
      and = ", ";
      // Example: priority 3 with operator 4 renders as the priority title, then >=, then 3.
      condition.append(MainMenu.mTitleTable.get(MainMenu.PRIORITY)
          + " " + opstring(mPriorityOp)
          + " " + mPriority);
    }
    if (mDateEntered != null) {
      DateFormat dfo = MainMenu.getShortDateFormat();
      if (and.equals(", ")) {
        condition.append(", ");
      }
      and = ", ";
      condition.append(
            MainMenu.mTitleTable.get(MainMenu.ENTEREDDATE)
            + " " + opstring(mDateEnteredOp) + " "
            + dfo.format(mDateEntered));
    }

    if (mActualCompletionDate != null) {
      DateFormat dfo = MainMenu.getShortDateFormat();
      if (and.equals(", ")) {
        condition.append(", ");
      }
      and = ", ";
      condition.append(
            MainMenu.mTitleTable.get(MainMenu.ACTUALCOMPLETIONDATE)
            + " "
            + opstring(mActualCompletionDateOp) + " "
            + dfo.format(mActualCompletionDate));
    }
    if (mRequestedDueDate != null) {
      DateFormat dfo = MainMenu.getShortDateFormat();
      if (and.equals(", ")) {
        condition.append(", ");
      }
      and = ", ";
      condition.append(
            MainMenu.mTitleTable.get(MainMenu.REQUESTEDDUEDATE)
            + " " + opstring(mRequestedDueDateOp)
            + " " + dfo.format(mRequestedDueDate));
    }
    // Hours, percent, id and parent print without an operator, since bugPass matches them exactly.
    if (mEstimatedHours >= 0) {
      if (and.equals(", ")) {
        condition.append(", ");
      }
      and = ", ";
      condition.append(
            MainMenu.mTitleTable.get(MainMenu.ESTIMATEDHOURS)
            + " " + mEstimatedHours);
    }
    if (mActualHours >= 0) {
      if (and.equals(", ")) {
        condition.append(", ");
      }
      and = ", ";
      condition.append(
            MainMenu.mTitleTable.get(MainMenu.ACTUALHOURS)
            + " " + mActualHours);
    }
    if (mPercentComplete >= 0) {
      if (and.equals(", ")) {
        condition.append(", ");
      }
      and = ", ";
      condition.append(
            MainMenu.mTitleTable.get(MainMenu.PERCENTCOMPLETE)
            + " " + mPercentComplete);
    }
    if (mBugId > 0) {
      if (and.equals(", ")) {
        condition.append(", ");
      }
      and = ", ";
      condition.append(MainMenu.mTitleTable.get(MainMenu.ID)
          + " " + mBugId);
    }
    if (mParent > 0) {
      if (and.equals(", ")) {
        condition.append(", ");
      }
      and = ", ";
      condition.append(MainMenu.mTitleTable.get(MainMenu.PARENT)
          + " " + mParent);
    }
    if (mUserFields != null) {

      Enumeration e = mUserFields.keys();
      while (e.hasMoreElements()) {
        Object ele = e.nextElement();
        Object val = mUserFields.get(ele);
        if (val != null && val.toString().length() > 0) {
          // The displayed name comes from BugManager's field definition for the stored id.
          UserField uf = BugManager.getField(((Integer) ele).intValue());
          if (and.equals(", ")) {
            condition.append(", ");
          }
          and = ", ";
          condition.append(uf.mName + " " + MainMenu.escapeHtml(val));
        }
      }
    }
    return condition.toString();
  }

  public String toHtmlString() {

    return toHtmlString("");
  }

  /**
   * Renders the filter status line: the description and a clear-filter link when criteria are set,
   * then a link that toggles whether closed bugs are shown. NOFILTERLINK produces the same text
   * without any links.
   */
  public String toHtmlString(String nextPage) {

    String result = "";
    boolean justDisplay = false;
    if (nextPage != null && nextPage.length() > 0) {
      if (NOFILTERLINK.equals(nextPage)) {
        justDisplay = true;
      }
      // A non-empty nextPage becomes an &forwardPage= fragment appended to each link.
      nextPage = "&forwardPage=" + nextPage;
    }
    if (!mClear) {
      result += "<SUB sFilterOn> ("
          + toString()
          + ")"
          + ": ";
      if (!justDisplay) {
        result += "<A HREF=\""
            + "<SUB URLADD>&page="
            + "com.other.MainMenu" + "&action=clearFilter" + nextPage
            + "\"><SUB sClearFilter></a>";
      }
      result += "&nbsp;&nbsp;";
    }
    if (!mHideClosed) {
      if (justDisplay) {
        result += "<SUB sClosedBugsDisplayed>";
      } else {
        result += "["
            + "<A HREF=\""
            + "<SUB URLADD>&page="
            + "com.other.MainMenu"
            + "&toggleClosed=1"
            + nextPage
            + "\">"
            + "<SUB sClosedBugsDisplayed>"
            + "</a>" + "] ";
      }
    } else {
      if (justDisplay) {
        result += "<SUB sClosedBugsHidden>";
      } else {
        // The hidden class sets this link apart while closed bugs are being hidden.
        result += "["
            + "<A class=hidden HREF=\""
            + "<SUB URLADD>&page="
            + "com.other.MainMenu"
            + "&toggleClosed=1"
            + nextPage
            + "\">"
            + "<SUB sClosedBugsHidden>"
            + "</a>" + "] ";
      }
    }
    return result;
  }

  /**
   * Compares every criterion plus mHideClosed and mClear; mUserFields, the filter id, name and
   * owner, and the file name are not compared. Vector fields compare element by element, in order.
   */
  public boolean equals(Object o) {

    if (o != null && o instanceof FilterStruct) {
      FilterStruct fs = (FilterStruct) o;

    if (mSystemFilter == fs.mSystemFilter
          && equal(mAssignedTo, fs.mAssignedTo)
          && equal(mEnteredBy, fs.mEnteredBy)
          && equal(mStatus, fs.mStatus)
          && equal(mSubject, fs.mSubject)
          && equal(mBody, fs.mBody)
          && equal(mEnvironment, fs.mEnvironment)
          && equal(mArea, fs.mArea)
          && equal(mProject, fs.mProject)
          && equal(mDateEntered, fs.mDateEntered)
          && equal(mRequestedDueDate, fs.mRequestedDueDate)
          && equal(mActualCompletionDate, fs.mActualCompletionDate)
          && mPriority == fs.mPriority
          && mPriorityOp == fs.mPriorityOp
          && mDateEnteredOp == fs.mDateEnteredOp
          && mActualCompletionDateOp == fs.mActualCompletionDateOp
          && mRequestedDueDateOp == fs.mRequestedDueDateOp
          && mBugId == fs.mBugId
          && mParent == fs.mParent
          && mActualHours == fs.mActualHours
          && mEstimatedHours == fs.mEstimatedHours
          && mPercentComplete == fs.mPercentComplete
          && mHideClosed == fs.mHideClosed && mClear == fs.mClear) {
        return true;
      }
    }
    return false;
  }

  /**
   * Two nulls count as equal; a null and a non-null do not.
   */
  private boolean equal(Object o1, Object o2) {
    if (o1 == null) {
      if (o2 == null)
        return true;
      return false;
    }
    return o1.equals(o2);
  }

  private int nullHashcode(Object o) {
    if (o == null) {
      return 0;
    } else {
      return o.hashCode();
    }
  }

  /**
   * Sums the hashes of fields that equals compares, so equal filters get equal hashes. The
   * compound += narrows the added long ids back to int, and the casts truncate the doubles, so 2.5
   * and 2.0 hours both contribute 2.
   */
  public int hashCode() {
    int result = 0;

    result += nullHashcode(mAssignedTo)
                + nullHashcode(mEnteredBy)
                + nullHashcode(mStatus)
                + nullHashcode(mSubject)
                + nullHashcode(mBody)
                + nullHashcode(mEnvironment)
                + nullHashcode(mArea)
                + nullHashcode(mProject)
                + mPriority
                + mPriorityOp
                + nullHashcode(mDateEntered)
                + mDateEnteredOp
                + nullHashcode(mActualCompletionDate)
                + mActualCompletionDateOp
                + nullHashcode(mRequestedDueDate)
                + mRequestedDueDateOp
                + mBugId
                + mParent
                + (int) mPercentComplete
                + (int) mEstimatedHours
                + (int) mActualHours;

    if (mHideClosed) {
      result += 1953;
    }

    if (mClear) {
      result += 21345;
    }
    return result;
  }

  /**
   * Object.clone copies only field values, so the copy shares its Vectors, Hashtable and Dates
   * with this filter.
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Prints true for two fresh filters, then false once their status vectors are [Closed] and
   * [Closed, Open].
   */
  public static void main(String[] args) {

    FilterStruct f1 = new FilterStruct();
    FilterStruct f2 = new FilterStruct();
    System.err.println("1: " + f1.equals(f2));
    f1.mStatus = new Vector();
    f1.mStatus.addElement("Closed");
    f2.mStatus = new Vector();
    f2.mStatus.addElement("Closed");
    f2.mStatus.addElement("Open");
    System.err.println("1: " + f1.equals(f2));
  }

}

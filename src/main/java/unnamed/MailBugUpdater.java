/*
 * Applies a received mail to an existing bug. "Project:", "Area:", "Env...:", "Priority:" and
 * "Status:" values are pulled from the mail text and the bug is loaded. The seed must equal the
 * bug's entry time in milliseconds, or nothing changes. Recognised values are copied onto the bug,
 * the mail text is appended as a new history entry, the bug is stored, and then each mail
 * attachment is saved.
 */
package unnamed;

import com.other.BugEntry;
import com.other.BugManager;
import com.other.BugStruct;
import com.other.ConfigInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* Updates a bug from the text and attachments of a received mail.
*
*/

public class MailBugUpdater
{

/**
 * Each element of msgAttachments is a Hashtable with "name", "type" and "content" entries.
 */
public static void updateBugFromMail(String bugId, String seed, String fromName, String email,
    String theText, Vector msgAttachments)
{
  String project;
  String area;
  String environment;
  String priority;
  String status;
  String newAssignedTo = null;
  BugStruct bug;

  ConfigInfo configInfo = ConfigInfo.getInstance();
  configInfo.getHashtable(ConfigInfo.USERS);
  Hashtable statusList = configInfo.getHashtable(ConfigInfo.STATUS);
  Hashtable projectList = configInfo.getHashtable(ConfigInfo.PROJECT);
  Hashtable areaList = configInfo.getHashtable(ConfigInfo.AREA);
  Hashtable environmentList = configInfo.getHashtable(ConfigInfo.ENV);

  // An empty result is treated below as no value given.
  project = PatternUtil.firstGroup(theText, "Project: *(\\w+)");
  area = PatternUtil.firstGroup(theText, "Area: *(\\w+)");
  environment = PatternUtil.firstGroup(theText, "Env\\w*: *(\\w+)");
  priority = PatternUtil.firstGroup(theText, "Priority: *(\\d+)");
  status = PatternUtil.firstGroup(theText, "Status: *(\\w+)");

  try
    {
      // Any failure to parse the id or load the bug ends the update silently.
      bug = BugManager.load(Integer.valueOf(bugId).intValue());
    }
  catch(Exception e)
    {
      return;
    }
  System.out.println("bugId: " + bugId);
  System.out.println("Seed: " + seed);
  // the seed must be the time the bug was entered
  if((Long.valueOf(seed).longValue()) != bug.mDateEntered.getTime())
    {
      return;
    }
  // Project, area and environment are checked against the table values (contains), while status
  // below is checked against the keys (containsKey).
  if(!project.equals("") && projectList.contains(project))
    {
      bug.mProject = project;
    }
  if(!area.equals("") && areaList.contains(area))
    {
      bug.mArea = area;
    }
  if(!environment.equals("") && environmentList.contains(environment))
    {
      bug.mEnvironment = environment;
    }
  if(!priority.equals(""))
    {
      // The pattern allows only digits here, so this parse fails only on overflow.
      bug.mPriority = Integer.valueOf(priority);
    }
  if(!statusList.containsKey(status))
    {
      // An unknown or missing status keeps the bug's current status in the new entry.
      status = bug.mCurrentStatus;
    }
  // The new entry keeps the current assignee.
  bug.addBugEntry(new BugEntry(fromName, status, bug.mCurrentAssignedTo, theText));
  try
    {
      BugManager.store(bug);
    }
  catch(Exception e)
    {
      e.printStackTrace();
    }

  // Attachments are added after the bug is stored; each failure is printed and the remaining
  // attachments are still tried.
  Enumeration attachmentEnum = msgAttachments.elements();
  while(attachmentEnum.hasMoreElements())
    {
      Hashtable table = (Hashtable) attachmentEnum.nextElement();
      try
        {
          BugManager.addAttachment(
              new BugAttachment(bug.mId, (String)table.get("name"),
                (String)table.get("type"), (String)table.get("content"), ""));
        }
      catch(Exception e)
        {
          e.printStackTrace();
        }
    }
}

}

/*
 * Holds one rule for turning incoming mail into bugs, reads and writes it as "Prefix: value"
 * lines, and creates the bug. createBug evaluates the expression against the mail body and builds
 * a BugStruct from the rule's project, area, environment and priority. It asks the
 * AssignmentStrategy class named by assignType for the assignee, stores the bug, adds attachments,
 * notifies the assignee and returns "id-date". The file constructor parses the same prefixes that
 * toString writes.
 */
package unnamed;

import com.other.BugEntry;
import com.other.BugManager;
import com.other.BugStruct;
import com.other.ConfigInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MailRule {
	/**
	 * Stays -1 until save assigns an id.
	 */
	public Integer id = new Integer(-1);
	public String ruleName = "";
	public String expression = "";
	public String assignType = null;
	public Vector assignedTo = new Vector();
	public String project = "";
	public String area = "";
	public String environment = "";
	public String returnMessage = "";
	public int priority = -1;
	public String fileName = null;
	public Hashtable extras = null;

	public MailRule() {
	}

	/**
	 * Reads from the bug directory; lines with unknown prefixes are skipped, and fields with no
	 * line keep their defaults.
	 */
	public MailRule(String fileName) throws IOException {
		this();
		BufferedReader br = new BufferedReader(new FileReader(new File(BugManager.getBugDirectory(), fileName)));
		String str = null;
		while ((str = br.readLine()) != null) {
			// indexOf(...) == 0 is a prefix test, and each substring offset equals its prefix
			// length; for example, "RuleName: " is 10 characters.
			if (str.indexOf("Id: ") == 0) {
				id = new Integer(str.substring(4));
			} else if (str.indexOf("RuleName: ") == 0) {
				ruleName = str.substring(10);
			} else if (str.indexOf("Expression: ") == 0) {
				expression = str.substring(12);
			} else if (str.indexOf("AssignType: ") == 0) {
				assignType = str.substring(12);
			} else if (str.indexOf("AssignedTo: ") == 0) {
				assignedTo = PatternUtil.findAll(str.substring(12), ",");
			} else if (str.indexOf("Area: ") == 0) {
				area = str.substring(6);
			} else if (str.indexOf("Environment: ") == 0) {
				environment = str.substring(13);
			} else if (str.indexOf("Project: ") == 0) {
				project = str.substring(9);
			} else if (str.indexOf("ReturnMessage: ") == 0) {
				returnMessage = str.substring(15);
			} else if (str.indexOf("Priority: ") == 0) {
				// A non-numeric Priority value throws NumberFormatException out of the
				// constructor.
				priority = Integer.parseInt(str.substring(10));
			}
		}		
	}
	
	public void save() throws IOException {
		// The first save draws a number from the "GCount" counter and uses it for both the file
		// name and the id; later saves reuse them.
		if (fileName == null) {
			long lastcount = BugManager.getId("GCount");
			fileName = "mr" + lastcount + ".rul";
			id = new Integer((int)lastcount);
		}
		PrintWriter pw = new PrintWriter(new FileWriter(new File("mr" + id + ".rul")));
		pw.print(this);
		pw.close();
	}
	
	public String createBug(String sender, String subject, String body, Vector attachments) {
		QueryEvaluator evaluator = new QueryEvaluator(this.expression, body);
		// An empty expression matches every mail; otherwise a false evaluation returns null,
		// meaning no bug is created.
		if (!this.expression.equals("") && !evaluator.evaluate()) 
			return null;
			
		String bugid = null;
		String bugdate = null;
				
		String ret = null;
		String msg = null;

		try {
			Hashtable htst = ConfigInfo.getInstance().getHashtable(ConfigInfo.STATUS);
			
			BugStruct bugstruct = new BugStruct();
				
			bugstruct.mSubject = subject;
	  		bugstruct.mEnteredBy = sender;
	  		bugstruct.mProject = project;
	   		bugstruct.mArea = area;
			bugstruct.mEnvironment = environment;
			
			bugstruct.mPriority = priority;

			// When "Open" is not a configured status, the first key the status table enumerates is
			// used; an empty table throws and ends in the catch below.
			String initStatus = "Open";
			if (!htst.containsKey("Open"))
				initStatus = (String)htst.keys().nextElement();
	
			String lastAssignedTo = null;
	
			// assignType must name a class with a public no-argument constructor that implements
			// AssignmentStrategy; a null or unknown name fails here and is caught.
			AssignmentStrategy assignstrategy = (AssignmentStrategy)Class.forName(assignType).newInstance();
			lastAssignedTo = assignstrategy.AssignTo(this);
	
			bugstruct.mVersion = "";
	   		bugstruct.addBugEntry(new BugEntry(bugstruct.mEnteredBy, initStatus, lastAssignedTo, body));

			BugManager.store(bugstruct);
			
			// Reloads the stored bug by the id found on bugstruct after storing it.
			BugStruct bug = BugManager.load(bugstruct.mId);
			
			Enumeration ve = attachments.elements();
			while (ve.hasMoreElements()) {
				Hashtable em = (Hashtable)ve.nextElement();
				// Each attachment is a Hashtable with name, type and content; a failing attachment
				// is printed, and the remaining ones are still added.
				try {
					BugManager.addAttachment(new BugAttachment(bug.mId, (String)em.get("name"), (String)em.get("type"), (String)em.get("content"), ""));
				} catch (Exception es) {
					es.printStackTrace();
				}
			}

			msg = "Bug " + bug.mId + "(" + bug.mCurrentStatus + "," + bug.mPriority + ") " +
			    "assigned to you" + " by " + bug.mEnteredBy;

			MailSender.notifyUser(bug.mCurrentAssignedTo, bug, msg);
			
			bugid = bug.mId + "";
			bugdate = bug.mDateEntered.getTime() + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bugid + "-" + bugdate;
	}

	public String toString() {
		String assignedto = "";

		// Joins the assignees with commas and no trailing comma; for example, a and b become
		// "a,b".
		Enumeration ve = this.assignedTo.elements();
		int i = 1;
		while (ve.hasMoreElements()) {
			assignedto += (String)ve.nextElement();
			if (i != this.assignedTo.size()) assignedto += ",";
			i++;
		}
		
		return 
		  "Id: " + this.id + "\n" +
		  "RuleName: " + this.ruleName + "\n" + 
		  "Expression: " + this.expression + "\n" + 
		  "AssignType: " + this.assignType + "\n" + 
		  "AssignedTo: " + assignedto + "\n" + 
		  "Project: " + this.project + "\n" + 
		  "Area: " + this.area + "\n" + 
		  "Environment: " + this.environment + "\n" + 
		  "ReturnMessage: " + this.returnMessage + "\n" +
		  "Priority: " + this.priority + "\n"
		;
	}
	
	public String toSummary() {
		return "[MailRule" + this.id + " " + this.ruleName + " " + this.expression;
	}
}

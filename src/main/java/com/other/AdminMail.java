/*
 * Handles the admin page for mail rules. After the admin check, the inherited handleAction acts on
 * the rules table. On an add, it builds or updates a MailRule from the posted form fields, saves
 * it, registers it with BugManager and records its name in the rules table. On an edit, it loads
 * the named rule so its values can preselect the form. Finally it puts every dropdown, the
 * complexity radio state, the list of existing rules and the sort-order marker into the request
 * for rendering.
 */
package com.other;

import java.util.Hashtable;
import java.util.Vector;

import unnamed.AssignmentStrategy;
import unnamed.HashtableActionHandler;
import unnamed.MailRule;
import unnamed.RequestHandler;

public class AdminMail extends HashtableActionHandler implements RequestHandler {
	public void process(Request request) {
		// Only sessions holding an ADMIN entry may go on; any other session is sent to the error
		// page with a message.
		if (request.mLongTerm.get("ADMIN") == null) {
			request.mCurrent.put("page", "com.other.error");
			request.mCurrent.put("errorMessage", "No Permission");
			return;
		}

		ConfigInfo info = ConfigInfo.getInstance();
		String category = ConfigInfo.RULES;
		Hashtable table = info.getHashtable(category);
		MailRule mailRule = null;
		String action = request.getAttribute("action");

		// Called before the add/edit branch, so any change it makes to the table is already there
		// when the add step stores the table again.
		handleAction(request, table, category);

		try {
			// An add needs both the action attribute and an add value in the current parameters. A
			// rule already registered under the posted key is updated in place; otherwise a new
			// one is started.
			if ("add".equals(action) && request.mCurrent.get("add") != null) {
				mailRule = BugManager.getMailRule(request.getAttribute("key"));

				if (mailRule == null) {
					mailRule = new MailRule();
				}

				if (mailRule != null) {
					mailRule.ruleName = request.getAttribute("key");
					mailRule.expression = request.getAttribute("exp");
					// Each list field replaces the rule's value only when the form sent it, and
					// only its first selection is used. A priorityList value that is not an
					// integer makes parseInt throw, and the catch below then skips the save.
					String[] temp = request.getAttributes("projectList");
					if (temp != null) {
						mailRule.project = temp[0];
					}
					temp = request.getAttributes("areaList");
					if (temp != null) {
						mailRule.area = temp[0];
					}
					temp = request.getAttributes("envList");
					if (temp != null) {
						mailRule.environment = temp[0];
					}
					temp = request.getAttributes("priorityList");
					if (temp != null) {
						mailRule.priority = Integer.parseInt(temp[0]);
					}
					if ((temp = request.getAttributes("RMessageList")) != null) {
						mailRule.returnMessage = temp[0];
					}

					// users and assignment type depend on the selected complexity
					String userAttribute;
					String assignAttribute;
					// A complexity of exactly Simple picks the simple user and assignment fields;
					// anything else, including a missing value, picks the complex ones.
					temp = request.getAttributes("complexity");
					if (temp != null && temp[0].equals("Simple")) {
						userAttribute = "userSimpleList";
						assignAttribute = "assignSimpleList";
					} else {
						userAttribute = "userComplexList";
						assignAttribute = "assignComplexList";
					}
					temp = request.getAttributes(userAttribute);
					// Every selected user is kept, in form order, in a fresh vector that replaces
					// the earlier list; if no users were sent, the old list stays.
					if (temp != null) {
						mailRule.assignedTo = new Vector();
						for (int i = 0; i < temp.length; i++) {
							String val = temp[i];
							mailRule.assignedTo.addElement(val);
						}
					}

					temp = request.getAttributes(assignAttribute);
					if (temp != null) {
						mailRule.assignType = temp[0];
					}

					// The rule is saved and registered before its name goes into the rules table,
					// so the table entry names a rule BugManager already holds.
					mailRule.save();
					BugManager.addMailRule(mailRule);

					// Adds/updates the key of the currently edited mail rule.
					table.put(mailRule.ruleName, mailRule.ruleName);

					// Save the rules in the rules table
					ConfigInfo.getInstance().updateHashtable(ConfigInfo.RULES,
							table);
				}
				// Clearing the rule after an add leaves the form empty for the next entry, since
				// only a rule loaded by the edit branch feeds the preselection code below.
				mailRule = null;
			} else if ("edit".equals(action)) {
				// The edit key is read straight from the current parameters. origKey and origExp
				// carry the stored name and expression back to the page.
				mailRule = BugManager.getMailRule((String) request.mCurrent
						.get("key"));
				if (mailRule != null) {
					request.mCurrent.put("origKey", mailRule.ruleName);
					request.mCurrent.put("origExp", mailRule.expression);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String simpleChecked = "";
		String complexChecked = "";

		String complexity = "";
		Vector userSimpleList = null;
		Vector userComplexList = null;
		Vector projectL = null;
		Vector areaL = null;
		Vector envL = null;
		Vector priorityL = null;
		Vector returnMessageL = null;
		Vector assignSimpleList = new Vector();
		Vector assignComplexList = new Vector();

		if (mailRule != null) {
			try {
				// The rule's assignType is a class name. It is instantiated as an
				// AssignmentStrategy only to ask its complexity, which decides whether the
				// assigned users go to the simple or the complex user list. A failure here leaves
				// complexity empty, so the rule is then treated as complex below.
				complexity = ((AssignmentStrategy) Class.forName(
						mailRule.assignType).newInstance()).getComplexity();
				if (complexity.equals("simple"))
					userSimpleList = mailRule.assignedTo;
				else
					userComplexList = mailRule.assignedTo;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Each single-value field is wrapped in a one-element vector holding the entry to
			// preselect. Priority is turned into its string form, e.g. 3 becomes "3".
			projectL = new Vector();
			projectL.addElement(mailRule.project);
			areaL = new Vector();
			areaL.addElement(mailRule.area);
			envL = new Vector();
			envL.addElement(mailRule.environment);
			priorityL = new Vector();
			priorityL.addElement(new Integer(mailRule.priority).toString());
			returnMessageL = new Vector();
			returnMessageL.addElement(mailRule.returnMessage);

			// The assignment type is preselected in only one of the two assignment dropdowns, and
			// the matching radio button is marked checked.
			if (complexity.equals("simple")) {
				assignSimpleList.addElement(mailRule.assignType);
				simpleChecked = "checked";
			} else {
				assignComplexList.addElement(mailRule.assignType);
				complexChecked = "checked";
			}

		}

		// With no rule loaded, the user and field selection vectors are null and the two
		// assignment vectors are empty, so the dropdowns are built with nothing chosen.
		request.mCurrent.put("projectList", info.getDropdown(
				ConfigInfo.PROJECT, projectL));
		request.mCurrent.put("userSimpleList", info.getDropdown(
				ConfigInfo.USERS, userSimpleList));
		request.mCurrent.put("userComplexList", info.getDropdown(
				ConfigInfo.USERS, userComplexList));
		request.mCurrent.put("areaList", info.getDropdown(ConfigInfo.AREA,
				areaL));
		request.mCurrent.put("envList", info.getDropdown(ConfigInfo.ENV, envL));
		request.mCurrent.put("priorityList", info.getDropdown(
				ConfigInfo.PRIORITY, priorityL));
		request.mCurrent.put("RMessageList", info.getDropdown(
				ConfigInfo.RETURN_MESSAGES, returnMessageL));
		request.mCurrent.put("assignSimpleList", info.getDropdown(
				ConfigInfo.ASSIGN_SIMPLE, assignSimpleList));
		request.mCurrent.put("assignComplexList", info.getDropdown(
				ConfigInfo.ASSIGN_COMPLEX, assignComplexList));

		request.mCurrent.put("simpleSelected", simpleChecked);
		request.mCurrent.put("complexSelected", complexChecked);

		// The rules table is cast to DropdownHashtable. Its sort order picks the radio key, e.g.
		// order 2 sets sort2checked.
		DropdownHashtable dh = (DropdownHashtable) table;
		// Each existing rule is listed with an edit link back to this handler using action=edit.
		String existing = this.buildList(table, category,
				"com.other.AdminMail&action=edit", "<SUB sEditMailRule>");
		request.mCurrent.put("existing", existing);
		request.mCurrent.put("menu", dh.getDropdown(""));
		int order = dh.getSortOrder();
		String key = "sort" + order + "checked";
		request.mCurrent.put(key, "checked");

	}
}

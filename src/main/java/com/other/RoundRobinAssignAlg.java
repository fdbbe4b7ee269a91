/*
 * Picks assignees from a mail rule's assignedTo list in turn, keeping the next name in rule.extras
 * under "next". The rule is saved through BugManager.addMailRule after each pick.
 */
package com.other;

import java.util.Hashtable;

import unnamed.AssignmentStrategy;
import unnamed.MailRule;

public class RoundRobinAssignAlg implements AssignmentStrategy {
  public RoundRobinAssignAlg() {
  }

  public String AssignTo(MailRule rule)
  {
    if (rule.extras==null)
      rule.extras=new Hashtable();
    String next=null;
    if (rule.extras.containsKey("next"))
      next=(String)rule.extras.get("next");
    // A stored name no longer in the list, or no stored name, restarts at the first entry. An
    // empty list makes firstElement throw.
    if (!rule.assignedTo.contains(next))
      next=null;
    if (next==null)
      next=(String)rule.assignedTo.firstElement();
    int index=rule.assignedTo.indexOf(next);
    // With [a, b, c] and next "c", c is returned and "a" is stored.
    index=(index+1)%rule.assignedTo.size();
    rule.extras.put("next",rule.assignedTo.elementAt(index));
    BugManager.addMailRule(rule);
    return (next);
  }

  public String getComplexity()
  {
    return "complex";
  }
}

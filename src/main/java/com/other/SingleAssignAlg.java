package com.other;

import unnamed.MailRule;
import unnamed.AssignmentStrategy;

public class SingleAssignAlg
    implements AssignmentStrategy
{
    /**
     * Constructor
     */
    public SingleAssignAlg() {}

    /**
     * Returns the user to be assigned to for the given rule.
     * Returns the first element of the assignedTo vector.
     * @param rule is the MailRule for which the assignment is to
     * be determined.
     */
    public String AssignTo(MailRule rule)
    {
        return (String)rule.assignedTo.firstElement();
    }

    /**
     * Returns the complexity of this 
     * algorithm.
     * @return complexity. The string "simple".
     */
    public String getComplexity()
    {
        return "simple";
    }
}

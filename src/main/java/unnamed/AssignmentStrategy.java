package unnamed;

/**
 * Chooses who a new bug is assigned to, given the mail rule that created it.
 */
public interface AssignmentStrategy {
	String AssignTo(MailRule rules);
    String getComplexity();
}

/*
 * JUnit tests for matching boolean rule queries against mail text, for reading the bug id and
 * trailing number from a reply subject tag, and for splitting a comma list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MailRuleExpressionTest
{
	@Test
	public void ruleExpressionsMatchTheMailText()
	{
		assertTrue(new QueryEvaluator("crash AND server", "the server had a crash").evaluate());
		assertFalse(new QueryEvaluator("crash AND client", "the server had a crash").evaluate());
		assertTrue(new QueryEvaluator("client OR server", "the server had a crash").evaluate());
		// "crash" occurs in the text, so its negation is expected to be false.
		assertFalse(new QueryEvaluator("NOT crash", "the server had a crash").evaluate());
	}

	@Test
	public void replySubjectCarriesBugIdAndSeed()
	{
		String subject = "Re: Help [BugId-12-1766000000000]";
		assertEquals("12", PatternUtil.firstGroup(subject, "\\[BugId-(\\d+)-\\d+]"));
		assertEquals("1766000000000", PatternUtil.firstGroup(subject, "\\[BugId-\\d+-(\\d+)]"));
		// A subject without the tag is expected to give an empty string, not null.
		assertEquals("", PatternUtil.firstGroup("no id here", "\\[BugId-(\\d+)-\\d+]"));
	}

	@Test
	public void assigneeListIsSplitOnCommas()
	{
		assertEquals(3, PatternUtil.findAll("ann,bob,carl", ",").size());
		// Index 1 holding the second name shows the pieces are expected in input order.
		assertEquals("bob", PatternUtil.findAll("ann,bob,carl", ",").elementAt(1));
	}
}

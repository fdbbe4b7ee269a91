/*
 * Drives the tracker end to end in one JVM. The install step builds bugserver.jar from the
 * compiled classes and resources, opens one loopback socket pair, runs the install pages and logs
 * in an admin whose session all tests share. Each request is written as raw HTTP into a
 * Connection's buffer and handed to HttpHandler.process, and the tests search the returned page
 * text with regular expressions. Tests share the working directory, the configuration and every
 * bug made so far, so each filters on its own subject words rather than assuming an empty tracker.
 */
package com.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Connection;
import unnamed.MailChecker;
import unnamed.ZipResources;

/**
 * Runs the tracker's jobs in one process: each request goes through HttpHandler.process as
 * ConnectionServer hands it on, in the working directory that surefire gives (target/testrun),
 * with bugserver.jar made there from the built pages and strings.
 */
public class BugTrackJobsTest
{
	static Socket socket;
	static String admin;

	@BeforeClass
	public static void install() throws Exception
	{
		// This guards the loop below, which deletes every plain file in the working directory;
		// non-empty subdirectories stay, since File.delete refuses them.
		assertTrue(new File(".").getCanonicalPath().endsWith("testrun"));
		for (File f : new File(".").listFiles())
			f.delete();
		// strings.cfg sits in bugs.orig directly under the output root, so two getParent calls
		// reach that root; entries get forward-slash relative paths so they read the same on
		// Windows.
		Path classes = Paths.get(ConfigInfo.class.getResource("/bugs.orig/strings.cfg").toURI()).getParent().getParent();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream("bugserver.jar")); Stream<Path> files = Files.walk(classes))
		{
			for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
			{
				zip.putNextEntry(new ZipEntry(classes.relativize(p).toString().replace('\\', '/')));
				Files.copy(p, zip);
			}
		}
		// The jar must be fully written before this call, which is given its name.
		ZipResources.getInstance("bugserver.jar");
		// Port 0 lets the system pick a free port, with a backlog of 1; the accepted server-side
		// socket is the one every request's Connection wraps, and the client end is not kept.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
		socket = server.accept();

		// Install runs without a session, and its page carries the session id that the user
		// additions reuse. Each password is the user name plus pw, and only admin gets the admin
		// type.
		String page = post("", "page", "com.other.InstallServer", "port", "10000", "smtpServer", "", "from", "bugs@localhost");
		String install = find(page, "sessionId=(-?\\d+)");
		for (String user : new String[] {"admin", "bob", "carol"})
			post(install, "page", "com.other.InstallUsers", "action", "add", "add", "Add", "key", user, "value", user + "pw",
				"emailAddress", "", "userType", user.equals("admin") ? "admin" : "normal");
		admin = login("admin", "adminpw");
	}

	/**
	 * Fields come as name, value pairs after the session, and only the values are URL-encoded.
	 * Content-Length counts characters, which matches the bytes because the encoded body is ASCII
	 * as long as the names are.
	 */
	static String post(String session, String... fields) throws Exception
	{
		StringBuilder body = new StringBuilder("sessionId=" + session);
		for (int i = 0; i < fields.length; i += 2)
			body.append("&" + fields[i] + "=" + URLEncoder.encode(fields[i + 1], "UTF-8"));
		Connection conn = new Connection(socket);
		conn.buffer.write(("POST / HTTP/1.1\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes());
		return HttpHandler.getInstance().process(conn);
	}

	/**
	 * Sends the request text exactly as given, for requests the form helper cannot build.
	 */
	static String raw(String request) throws Exception
	{
		Connection conn = new Connection(socket);
		conn.buffer.write(request.getBytes());
		return HttpHandler.getInstance().process(conn);
	}

	/**
	 * Group 1 of the first match, or null when nothing matches.
	 */
	static String find(String text, String regex)
	{
		Matcher m = java.util.regex.Pattern.compile(regex).matcher(text);
		return m.find() ? m.group(1) : null;
	}

	/**
	 * A login counts only if the returned page links to Logout; then the page's first sessionId is
	 * returned, else null.
	 */
	static String login(String user, String password) throws Exception
	{
		String page = post("", "page", "com.other.Login", "login", user, "password", password);
		return page.contains("page=com.other.Logout") ? find(page, "sessionId=(-?\\d+)") : null;
	}

	/**
	 * Submits as admin and returns the id from the confirmation text, or null if the page lacks
	 * it.
	 */
	static String newBug(String subject, String assignedTo, String priority) throws Exception
	{
		String page = post(admin, "page", "com.other.SubmitBug", "mSubject", subject, "mAssignedTo", assignedTo,
			"mPriority", priority, "mDescription", "text of " + subject);
		return find(page, "Created bug (\\d+)");
	}

	/**
	 * Ids in order of first ViewBug link, each once, since a list may link a bug more than once.
	 */
	static List<String> bugIds(String page)
	{
		List<String> ids = new ArrayList<String>();
		Matcher m = java.util.regex.Pattern.compile("page=com.other.ViewBug&bugId=(\\d+)").matcher(page);
		while (m.find())
			if (!ids.contains(m.group(1)))
				ids.add(m.group(1));
		return ids;
	}

	@Test
	public void installCopiesTheDefaultListsAndUsersLogIn() throws Exception
	{
		// Install must have copied status.cfg byte for byte from the bundled defaults.
		assertEquals(new String(Files.readAllBytes(Paths.get(ConfigInfo.class.getResource("/bugs.orig/status.cfg").toURI()))),
			new String(Files.readAllBytes(Paths.get("status.cfg"))));
		assertTrue(new File("pri.cfg").length() > 0);
		assertNotNull(admin);
		assertNull(login("admin", "wrong"));
		// Without a session, the menu shows the login prompt.
		assertTrue(post("", "page", "com.other.MainMenu").contains("Please Login"));
		// The first |-separated field of bob's users entry must not work as his password.
		String stored = ((String) ConfigInfo.getInstance().getHashtable(ConfigInfo.USERS).get("bob")).split("\\|")[0];
		assertNull(login("bob", stored));
	}

	@Test
	public void installPagesAreClosedOnceTheInstallIsFinished() throws Exception
	{
		// Once the install is finished, a second session-less InstallServer is refused, and the
		// port stays as saved.
		post(admin, "page", "com.other.InstallFinal");
		assertTrue(post("", "page", "com.other.InstallServer", "port", "10001", "smtpServer", "", "from", "x@localhost").contains("No Permission"));
		assertEquals("10000", ConfigInfo.getInstance().getHashtable(ConfigInfo.SERVER).get("BugTrack.port"));
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneNoLonger() throws Exception
	{
		String carol = login("carol", "carolpw");
		// The change needs value and value2 equal and changePassword set.
		String page = post(carol, "page", "com.other.EditProfile", "key", "carol", "value", "newpw", "value2", "newpw", "changePassword", "1");
		assertTrue(page.contains("Password updated"));
		assertNull(login("carol", "carolpw"));
		assertNotNull(login("carol", "newpw"));
	}

	@Test
	public void bugListSortsByAColumnAndBack() throws Exception
	{
		String a = newBug("sort Apple", "bob", "2"), b = newBug("sort Banana", "bob", "2");
		// Narrows the list to this test's bugs by subject; mPriority -1 is sent with every filter
		// here.
		post(admin, "page", "com.other.FilterBugs", "mSubject", "sort", "mPriority", "-1");
		// Sorting twice on the same sortType must reverse the order, so the second list starts
		// with the bug the first did not.
		List<String> first = bugIds(post(admin, "page", "com.other.SortBugs", "sortType", "2", "nextPage", "com.other.MainMenu"));
		List<String> second = bugIds(post(admin, "page", "com.other.SortBugs", "sortType", "2", "nextPage", "com.other.MainMenu"));
		assertEquals(2, first.size());
		assertEquals(first.get(0).equals(a) ? b : a, second.get(0));
	}

	@Test
	public void filterBySubjectOrStatusNarrowsTheListAndASavedFilterRunsAgain() throws Exception
	{
		String wanted = newBug("filter Kiwi", "bob", "3");
		String other = newBug("filter Plum", "bob", "3");
		// SubmitBug with mId edits that bug, here setting Plum to Resolved.
		post(admin, "page", "com.other.SubmitBug", "mId", other, "mSubject", "filter Plum", "mAssignedTo", "bob", "mPriority", "3", "mStatus", "Resolved");
		// mFilterName also saves this filter under the name kiwi.
		assertEquals(List.of(wanted), bugIds(post(admin, "page", "com.other.FilterBugs", "mSubject", "Kiwi", "mPriority", "-1", "mFilterName", "kiwi")));
		assertEquals(List.of(other), bugIds(post(admin, "page", "com.other.FilterBugs", "mSubject", "filter", "mStatus", "Resolved", "mPriority", "-1")));
		// The saved filter's id is read from its option in the main menu.
		String saved = find(post(admin, "page", "com.other.MainMenu"), "<option value=\"(\\d+)\">kiwi");
		post(admin, "page", "com.other.MainMenu", "action", "clearFilter");
		// After clearing, running the saved id must bring back only Kiwi.
		assertEquals(List.of(wanted), bugIds(post(admin, "page", "com.other.FilterBugs", "fs", saved, "run", "Run")));
		// bob may not delete admin's filter, and it must still exist afterwards.
		assertTrue(post(login("bob", "bobpw"), "page", "com.other.FilterBugs", "fs", saved, "delete", "Delete").contains("No Permission"));
		assertNotNull(BugManager.getFilter(Integer.parseInt(saved)));

		// Markup in a subject or filter name must come back escaped, never as a live tag.
		String marked = post(admin, "page", "com.other.FilterBugs", "mSubject", "x<i>y", "mPriority", "-1", "mFilterName", "n<i>m");
		assertTrue(marked.contains("x&lt;i&gt;y") && !marked.contains("<i>"));
		assertTrue(post(admin, "page", "com.other.Filter").contains("n&lt;i&gt;m"));
	}

	@Test
	public void reportGroupsAndExportListsTheBugs() throws Exception
	{
		String id = newBug("report Fig", "carol", "4");
		post(admin, "page", "com.other.FilterBugs", "mSubject", "report Fig", "mPriority", "-1");
		// heading1 3 must group the report under the assignee carol; the 1 and 2 fields pick
		// columns.
		String report = post(admin, "page", "com.other.Report", "heading1", "3", "heading2", "0", "sort1", "0", "sort2", "0", "1", "on", "2", "on");
		assertTrue(report.matches("(?s).*reportheader1>carol</DIV>.*report Fig.*"));
		newBug("report <i>Fig", "carol", "4");
		post(admin, "page", "com.other.FilterBugs", "mSubject", "report", "mPriority", "-1");
		// With heading1 2, the group header is the subject, escaped.
		assertTrue(post(admin, "page", "com.other.Report", "heading1", "2", "1", "on").contains("reportheader1>report &lt;i&gt;Fig</DIV>"));
		String csv = post(admin, "page", "com.other.Export", "format", "csv", "headings", "on", "1", "on", "2", "on");
		// CSV export must carry its content type and the id next to the quoted subject.
		assertTrue(csv.contains("text/x-csv") && csv.contains(id + ",\"report Fig\""));
		assertTrue(post(admin, "page", "com.other.Export", "format", "xml", "1", "on").contains("<Id>" + id + "</Id>"));
		// Export is refused to a normal user.
		assertTrue(post(login("bob", "bobpw"), "page", "com.other.Export", "format", "csv", "1", "on").contains("No Permission"));
	}

	@Test
	public void requestsAreReadFromTheRequestLineAndShownAsText() throws Exception
	{
		// A session id only in the Referer header must not make the request logged in.
		assertFalse(raw("GET / HTTP/1.1\r\nReferer: http://localhost/?page=com.other.MainMenu&sessionId=" + admin + "\r\n\r\n").contains("page=com.other.Logout"));
		// The filename is echoed into an input value, escaped.
		assertTrue(post(admin, "page", "com.other.ImportCheck", "filename", "no<i>file").contains("value=\"no&lt;i&gt;file\""));
		// A subject holding tag-like text must still let ModifyBug render a whole page.
		String id = newBug("loop <SUB bs.mSubject>", "bob", "3");
		assertTrue(post(admin, "page", "com.other.ModifyBug", "bugId", id).endsWith("</html>\n"));
		// Two keys sharing one label must both appear as options.
		DropdownHashtable same = new DropdownHashtable();
		same.put("k1", "Same");
		same.put("k2", "Same");
		String options = same.getDropdown("", null, null);
		assertTrue(options, options.contains("k1") && options.contains("k2"));
	}

	@Test
	public void importReadsEachRowOnItsOwnForAdminsOnly() throws Exception
	{
		// Two rows after the header: a quoted subject assigned to bob, and a row with an empty
		// Assigned To.
		Files.write(Paths.get("import.csv"), "Subject,Priority,Assigned To\n\"import One\",2,bob\nimport Two,3,\n".getBytes());
		// Import is for admins only, and a missing file gives the error list.
		assertTrue(post(login("bob", "bobpw"), "page", "com.other.ImportConfirm", "filename", "import.csv").contains("No Permission"));
		assertTrue(post(admin, "page", "com.other.ImportCheck", "filename", "missing.csv").contains("The following errors"));
		post(admin, "page", "com.other.ImportConfirm", "filename", "import.csv");
		List<String> ids = bugIds(post(admin, "page", "com.other.FilterBugs", "mSubject", "import", "mPriority", "-1"));
		assertEquals(2, ids.size());
		for (String id : ids)
		{
			BugStruct bug = BugManager.getBug(Long.parseLong(id));
			// The row with an empty Assigned To must fall back to admin, who ran the import.
			assertEquals(bug.mSubject, bug.mSubject.equals("import One") ? "bob" : "admin", bug.mCurrentAssignedTo);
		}
	}

	@Test
	public void adminPagesKeepFieldsRulesAndMessagesAsSaved() throws Exception
	{
		// Kind is a list field with items a and b; Note is a plain one.
		post(admin, "page", "com.other.AdminField", "action", "add", "add", "Save field", "key", "Kind", "type", "2", "list", "a\nb");
		post(admin, "page", "com.other.AdminField", "action", "add", "add", "Save field", "key", "Note", "type", "1");
		// Opening Kind for edit and saving it under the same key must keep the field.
		post(admin, "page", "com.other.AdminField", "action", "edit", "key", "Kind");
		post(admin, "page", "com.other.AdminField", "action", "add", "add", "Save field", "key", "Kind", "type", "2", "list", "a\nb");
		assertNotNull(BugManager.getField("Kind"));
		// Opening Kind and then Note, and saving only Note, must not drop Kind.
		post(admin, "page", "com.other.AdminField", "action", "edit", "key", "Kind");
		post(admin, "page", "com.other.AdminField", "action", "edit", "key", "Note");
		post(admin, "page", "com.other.AdminField", "action", "add", "add", "Save field", "key", "Note", "type", "1");
		assertNotNull(BugManager.getField("Kind"));
		assertTrue(ConfigInfo.getInstance().getHashtable(ConfigInfo.FIELDS).containsKey("Kind"));

		post(admin, "page", "com.other.AdminMail", "action", "add", "add", "Save", "key", "plain", "exp", "hello", "priorityList", "3");
		assertTrue(ConfigInfo.getInstance().getHashtable(ConfigInfo.RULES).containsKey("plain"));

		// An empty key adds a new return message; saving under key Thanks with a new name renames
		// it, leaving no Thanks entry.
		post(admin, "page", "com.other.AdminReturn", "action", "add", "add", "Save", "key", "", "name", "Thanks", "message", "m");
		post(admin, "page", "com.other.AdminReturn", "action", "add", "add", "Save", "key", "Thanks", "name", "Thank you", "message", "m");
		assertTrue(ConfigInfo.getInstance().getHashtable(ConfigInfo.RETURN_MESSAGES).containsKey("Thank you"));
		assertFalse(ConfigInfo.getInstance().getHashtable(ConfigInfo.RETURN_MESSAGES).containsKey("Thanks"));
	}

	@Test
	public void bugsShowWithoutHistoryAttachmentOrDetailList() throws Exception
	{
		String id = newBug("plain Pear", "bob", "3");
		// The bug's message text must include its subject.
		assertTrue(BugManager.getBug(Long.parseLong(id)).getTextForMessage().contains("plain Pear"));
		// An unknown attachment id must still give a whole page.
		assertTrue(post(admin, "page", "com.other.EditAttachment", "attId", "999").endsWith("</html>\n"));
		// Anonymous bug view is switched on only for this check and removed again, since the
		// configuration is shared with the other tests.
		ConfigInfo.getInstance().getHashtable(ConfigInfo.ANON).put("ENABLEBUGQUERY", "1");
		assertFalse(post(admin, "page", "com.other.AnonViewBug", "bugId", id).contains("Cannot find bug"));
		ConfigInfo.getInstance().getHashtable(ConfigInfo.ANON).remove("ENABLEBUGQUERY");
	}

	@Test
	public void everyMenuPageRendersWithoutNull() throws Exception
	{
		String menu = post(admin, "page", "com.other.MainMenu");
		// Group 1 holds the page class and the rest of its query up to the closing quote.
		Matcher m = java.util.regex.Pattern.compile("page=(com\\.other\\.[A-Za-z]+(&amp;|&)?[^\"]*)\"").matcher(menu);
		int pages = 0;
		while (m.find())
		{
			if (m.group(1).contains("Logout"))
				continue;
			// Splitting on & and = with limit -1 keeps empty values, so names and values stay
			// paired: page=com.other.A&x= gives page, com.other.A, x and an empty value.
			String[] query = ("page=" + m.group(1).replace("&amp;", "&")).split("[&=]", -1);
			String page = post(admin, query);
			pages++;
			// No page may contain the word null, and each must end with </html> and a newline.
			assertFalse(m.group(1), page.contains("null"));
			assertTrue(m.group(1), page.endsWith("</html>\n"));
		}
		// Checks that the link pattern still finds the menu's pages.
		assertTrue(pages > 20);
	}

	static MimeMessage mail(String subject, String text) throws Exception
	{
		// The session takes the system properties; saveChanges sets the headers before MailChecker
		// reads the message.
		MimeMessage msg = new MimeMessage(Session.getInstance(System.getProperties()));
		msg.setFrom(new InternetAddress("alice@localhost"));
		msg.setRecipients(Message.RecipientType.TO, "bugs@localhost");
		msg.setSubject(subject);
		msg.setText(text);
		msg.saveChanges();
		return msg;
	}

	@Test
	public void mailRulesMakeBugsInTurnAndRepliesUpdateThem() throws Exception
	{
		// The rule crashes takes mail containing both crash and printer, at priority 2, and
		// assigns the bugs in turn to bob and carol.
		post(admin, "page", "com.other.AdminMail", "action", "add", "add", "Save", "key", "crashes", "exp", "crash AND printer",
			"priorityList", "2", "complexity", "Complex", "assignComplexList", "com.other.RoundRobinAssignAlg", "userComplexList", "bob", "userComplexList", "carol");
		StringBuffer log = new StringBuffer();
		// Both of the first two messages hold crash and printer; the third lacks printer, so it
		// matches no rule.
		MailChecker.processMessage(mail("Printer", "a crash in the printer"), log);
		MailChecker.processMessage(mail("Printer again", "another printer crash"), log);
		MailChecker.processMessage(mail("Hello", "a crash elsewhere"), log);
		List<String> made = new ArrayList<String>();
		// Each created bug is logged as a hyphenated id pair, and the bug id is the part before
		// the hyphen.
		Matcher m = java.util.regex.Pattern.compile("Creating new bug: (\\d+-\\d+)").matcher(log);
		while (m.find())
			made.add(m.group(1));
		assertEquals(2, made.size());
		BugStruct one = BugManager.getBug(Long.parseLong(made.get(0).split("-")[0]));
		BugStruct two = BugManager.getBug(Long.parseLong(made.get(1).split("-")[0]));
		assertEquals("Printer", one.mSubject);
		assertEquals("Printer again", two.mSubject);
		// Taking bob and carol in turn must give the two bugs different assignees.
		assertFalse(one.mCurrentAssignedTo.equals(two.mCurrentAssignedTo));
		assertTrue(log.toString().contains("Message did not match rule"));

		// A reply naming the id pair in its subject updates that bug: Priority: 1 in the body sets
		// the priority, the status stays Open and the text lands in its b<id>.bug file.
		MailChecker.processMessage(mail("Re: Printer [BugId-" + made.get(0) + "]", "Priority: 1\nStill broken."), log);
		one = BugManager.getBug(one.mId);
		assertEquals(1, one.mPriority);
		assertEquals("Open", one.mCurrentStatus);
		assertTrue(new String(Files.readAllBytes(Paths.get("b" + one.mId + ".bug"))).contains("Still broken."));
	}
}

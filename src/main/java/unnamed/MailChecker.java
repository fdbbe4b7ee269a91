/*
 * Polls a POP3 inbox set up in ConfigInfo's MAIL_SERVER table and turns each message into text
 * (subject, first recipient, body) plus a list of attachments. If the subject carries a BugId tag,
 * the message updates that bug; otherwise it is offered to mail rules that may create a new bug.
 * hasNewMail throttles fetchMessages through the shared static lastCheckTime. fetchMessages
 * connects, runs processMessage on every inbox message, marks each one deleted and builds an HTML
 * summary. processMessage uses collectParts to walk nested MIME parts and stripHtml to turn HTML
 * bodies into text, and sendReply queues an automatic answer for new bugs.
 */
package unnamed;

import com.other.AdminMailServer;
import com.other.BugManager;
import com.other.ConfigInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimePart;

//-------------------------------------------------------------------------------------
public class  MailChecker
{
	public static String mailCountLabel = "MailCount";
	/**
	 * Holds the single instance handed out by getInstance, created on the first call; all state in
	 * this class is static, so the instance itself carries no data.
	 */
	public static MailChecker instance = null;
	/**
	 * Start time of the latest fetchMessages call in epoch milliseconds, shared by all callers; 0
	 * means no check has run yet, so the first hasNewMail call fetches at once.
	 */
	public static long lastCheckTime = 0;

	//-------------------------------------------------------------------------------------
	private MailChecker()
	{

	}
	//-------------------------------------------------------------------------------------
	public static MailChecker getInstance()
	{
		if (instance == null)
			instance = new MailChecker();

		return instance;
	}

	//-------------------------------------------------------------------------------------
	public boolean hasNewMail()
	{
		// Counts as new mail whenever fetchMessages returns any text; with complete credentials
		// that includes its connection or exception line, even when the inbox is empty.
		if (lastCheckTime == 0)
		{
			String result = fetchMessages();
			if (result != null && result.length() > 0)
				return true;
		}
		else
		{
			// check again once five minutes have passed since the last check
			if ((System.currentTimeMillis() - lastCheckTime) > 300000L)
			{
				// For example, a call 200000 ms after the previous check skips this block and
				// returns false without contacting the server.
				String result = fetchMessages();
				if (result != null && result.length() > 0)
					return true;
			}
		}

		return false;

	}
	//-------------------------------------------------------------------------------------
	public String fetchMessages()
	{
		// The timestamp is taken before any configuration or network work, so a failed or empty
		// fetch still delays the next hasNewMail check.
		lastCheckTime = System.currentTimeMillis();
		StringBuffer messageSummary = new StringBuffer("");

		Hashtable mailServerConfig;

		String serverName = null;
		String userName = null;
		String password = null;

	    Session session = null;

	    try
	    {
			ConfigInfo config = ConfigInfo.getInstance();
			mailServerConfig = config.getHashtable(ConfigInfo.MAIL_SERVER);
			// With no mail server configured the result is an empty string, which hasNewMail reads
			// as no mail.
			if (mailServerConfig == null)
				return "";

			serverName = (String)mailServerConfig.get("hostname");
			userName = (String)mailServerConfig.get("username");
			// The stored password goes through AdminMailServer.decryptPassword before it is used
			// for the connection.
			password = AdminMailServer.decryptPassword((String)mailServerConfig.get("password"));

			// get a mail session
			session = Session.getDefaultInstance(System.getProperties(), null);
		}
		catch (Exception e1)
		{
			// Any exception in the configuration lookup, decryption or session setup ends the
			// fetch with an empty string.
			return "";
		}

		// A null password returns the still-empty summary, while empty user, host or password
		// values return null; hasNewMail treats both as no mail.
		if (password == null)
			return messageSummary.toString();

		if (userName == null || userName.length() == 0)
			return null;

		if (serverName == null || serverName.length() == 0)
			return null;

		if (password == null || password.length() == 0)
			return null;

	    try
	    {
	    	Store store = session.getStore("pop3");
			// Connection failures are caught below and written into the summary rather than
			// thrown.
			store.connect(serverName, userName, password);
			messageSummary.append("Connected to: " + serverName + " as " + userName + "<br>");

			Folder folder = store.getFolder("INBOX");
			// READ_WRITE is needed so that the DELETED flags set in the loop can take effect.
			folder.open(Folder.READ_WRITE);

			// get the list of messages in the INBOX
			Message message[] = folder.getMessages();

			messageSummary.append("Read: " + message.length + "<br>");

			int count = message.length;

			for (int i=0 ; i<count; i++)
			{
				processMessage(message[i], messageSummary);
				// Each message is flagged for deletion right after processing, whether or not it
				// matched a rule or updated a bug.
				message[i].setFlag(Flags.Flag.DELETED, true);
			}
	    	
			// Closing with true expunges the flagged messages; an exception earlier in the block
			// jumps to the catch without reaching this call.
			folder.close(true);
			store.close();
	    }
	    catch(Exception e)
	    {
	      // The summary is HTML, hence the <br> breaks; the text gathered before the exception is
	      // still returned.
	      messageSummary.append("Unexpected exception: " + e.getMessage() + "<br>");
	      e.printStackTrace();
	    }
		return messageSummary.toString();
	}
	//-------------------------------------------------------------------------------------
	private static boolean isPlainText(String mimetype)
	{
		if (mimetype == null)
			return false;

		// Substring test on the lowercased type, so "TEXT/PLAIN; charset=UTF-8" counts as plain
		// text.
		if (mimetype.toLowerCase().indexOf("text/plain") >= 0)
			return true;
		else
			return false;
	}
	//-------------------------------------------------------------------------------------
	private static boolean isHtml(String mimetype)
	{
		if (mimetype == null)
			return false;

		if (mimetype.toLowerCase().indexOf("text/html") >= 0)
			return true;
		else
			return false;
	}
	//-------------------------------------------------------------------------------------
	private static void collectParts(Object content, Vector attachments, StringBuffer message) throws MessagingException, IOException
	{
		// Walks the MIME tree depth-first, appending readable text to message and adding one
		// attachment entry per other leaf part; a Multipart is expanded child by child in order.
		if (content instanceof Multipart)
		{
			Multipart part = (Multipart) content;
			for (int i = 0; i < part.getCount(); i++)
				collectParts(part.getBodyPart(i), attachments, message);
		}
		else if (content instanceof MimeBodyPart)
		{
			MimeBodyPart part = (MimeBodyPart) content;
			String type = part.getContentType();
			if (type == null)
				type = "";

			// A forwarded message is unwrapped by recursion; plain text is appended as is and HTML
			// after stripHtml, with no separator between parts.
			if (type.toLowerCase().indexOf("message/rfc822") >= 0)
				collectParts(((MimePart) content).getContent(), attachments, message);
			else if (isPlainText(type))
				message.append(part.getContent());
			else if (isHtml(type))
				message.append(stripHtml(part.getContent().toString()));
			else
			{
				int messageLength = 0;

				DataInputStream stream = new DataInputStream(part.getInputStream());
				byte[] buffer = new byte[1000];
				int length = 0;

				ByteArrayOutputStream attachmentStream = new ByteArrayOutputStream();
				// Copies the raw part in 1000-byte chunks until read returns -1; a zero-length
				// read writes nothing and the loop goes on.
				do
				{
					length = stream.read(buffer, 0, buffer.length);
					if (length > 0)
					{
						attachmentStream.write(buffer, 0, length);
					}
				} while (length >= 0);

				stream.close();

				// Parameters after the first semicolon are dropped, e.g. "application/pdf;
				// name=a.pdf" is stored as "application/pdf".
				int attSemi = type.indexOf(";");
				if (attSemi > 0)
					type = type.substring(0, attSemi);

				// store the attachment details
				Hashtable attachment = new Hashtable();
				// Each attachment is a Hashtable with keys name, type and content; parts without a
				// file name are named "ATT".
				if (part.getFileName() != null)
					attachment.put("name", part.getFileName());
				else
					attachment.put("name", "ATT");

				attachment.put("type", type);
				// toString(0) maps each byte to one char from 0 to 255, so the bytes are kept one
				// per character instead of being decoded with a charset.
				attachment.put("content", attachmentStream.toString(0));
				attachments.addElement(attachment);
			}
		}
		else if (content instanceof MimePart)
		{
			// A MimePart that is not a MimeBodyPart, such as a nested MimeMessage, is unwrapped
			// through its content.
			collectParts(((MimePart) content).getContent(), attachments, message);
		}
		else
		{
			// Any other content object is only reported on standard error and adds nothing to the
			// body or attachments.
			System.err.println("Unknown: " + content.getClass() + " " + content);
		}
	}
	//-------------------------------------------------------------------------------------
	public static void processMessage(Message message, StringBuffer messageSummary)
	{

		boolean hasContentStructure = true;
		StringBuffer bodyString = new StringBuffer("");
		String messageText = "";
		String fromText = "";
		String subjectText = "";
		String bugid = "";
		String seq = "";
		Vector attachments = new Vector();
		Vector htmlitems = new Vector();
		boolean isBug = false;
		Multipart part = null;

		try
		{
			// For a single-part message the cast fails, and the text or HTML branch further down
			// is used instead.
			part = (Multipart)message.getContent();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			hasContentStructure = false;
		}
			
		try
		{
			subjectText = message.getSubject();
			// Both patterns read the same tag: a subject the matcher accepts as [BugId-42-3] gives
			// bugid "42" and seq "3". No match gives "", which makes the message a candidate for a
			// new bug.
			bugid = PatternUtil.firstGroup(subjectText, "\\[BugId-(\\d+)-\\d+]");
			seq = PatternUtil.firstGroup(subjectText, "\\[BugId-\\d+-(\\d+)]");
			isBug = !bugid.equals("");

			fromText = ((InternetAddress) message.getFrom()[0]).getAddress();

			bodyString.append("Subject: " + subjectText);
			// The body text begins with the subject and the first recipient, separated by carriage
			// returns, so rules and updates see them along with the content.
			bodyString.append("\r" + "To: " + ((InternetAddress) message.getAllRecipients()[0]).getAddress() + "\r");

			if (hasContentStructure)
			{
				int skipCount = 0;

				// if its a multi part alternate, then we dont want the first item
				String alternative = ((MimeMessage)message).getContentType();
				// For example, a two-part multipart/alternative message collects only the part at
				// index 1.
				if (alternative.indexOf("multipart/alternative") != -1)
					skipCount = 1;

				int count = part.getCount();
				for (int i = 0 + skipCount; i < count; i++)
				{
					try
					{
						// Each part is collected in its own try, so one unreadable part does not
						// stop the rest.
						collectParts(part.getBodyPart(i), attachments, bodyString);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				// Without a Multipart, only text/plain and text/html bodies are read; any other
				// type adds a placeholder line naming the content type.
				if (message.isMimeType("text/plain"))
			    {
					bodyString.append("\n" + (String)message.getContent());
			    }
			    else if (message.isMimeType("text/html"))
			    {
					bodyString.append("\n" + stripHtml((String)message.getContent()));
			    }
			    else
			    {
					bodyString.append("\n" + "*** format " + message.getContentType() + " not supported yet ***");
			    }
			}
		}
	    catch (Exception e)
		{
			// An exception here keeps the fields set so far and still falls through to rule
			// matching or the bug update below.
			e.printStackTrace();
		}

		// create new bug
		if (!isBug)
		{
			// Rules are tried in the Hashtable's key order, which is unspecified; the first rule
			// whose createBug returns a non-null id ends the loop.
			Enumeration e = ConfigInfo.getInstance().getHashtable(ConfigInfo.RULES).keys();

			MailRule rule = null;
			while (e.hasMoreElements())
			{
				String key = (String)e.nextElement();
				rule = BugManager.getMailRule(key);
				bugid = rule.createBug(fromText, subjectText, bodyString.toString(), attachments);
				if (bugid != null)
				{
					messageSummary.append("Matched run: " + rule.toSummary() + "<br>\n");
					break;
				}
				else
					messageSummary.append("Did not match rule: " + rule.toSummary() + "<br>\n");
			}

			// If no rule matched, bugid holds the last rule's null; with no rules at all, rule
			// stays null; either case reaches the unmatched branch.
			if (bugid != null && rule != null)
			{
				messageSummary.append("Creating new bug: " + bugid + "<br>");
				// A reply is queued only when BugManager supplies a ReturnRecord for the matching
				// rule's returnMessage.
				ReturnRecord newReturnMessage = BugManager.getReturnMessage(rule.returnMessage);
				if (newReturnMessage != null)
					sendReply(message, newReturnMessage, bugid);
			}
			else
			{
				// Sender, subject and body are escaped because the summary is rendered as HTML.
				messageSummary.append("Message did not match rule: <pre>" + escapeHtml(fromText) + "\n" + escapeHtml(subjectText) + "\n" + escapeHtml(bodyString.toString()) + "</pre><br>");
			}
		}
		else
		{
			messageSummary.append("Updating bug: " + bugid + "<br>");
			// A tagged subject updates the existing bug with the sequence number from the tag, and
			// no rule is consulted.
			MailBugUpdater.updateBugFromMail(bugid, seq, fromText, subjectText, bodyString.toString(), attachments);
		}

	}
	//-------------------------------------------------------------------------------------
	private static String escapeHtml(String s)
	{
		// Null becomes an empty string; otherwise five special characters are replaced, e.g. a<b
		// becomes a&lt;b.
		if (s == null)
			return "";

		StringBuffer b = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '&': b.append("&amp;"); break;
				case '"': b.append("&quot;"); break;
				case '\'': b.append("&#39;"); break;
				default: b.append(c);
			}
		}
		return b.toString();
	}
	//-------------------------------------------------------------------------------------
	public static void sendReply(Message message, ReturnRecord returnMessage, String bugid)
	{
		try
		{
			MailMessage reply = new MailMessage();

			reply.to = message.getReplyTo()[0].toString();
			// The reply goes to the first Reply-To address and carries the bug id in its subject,
			// e.g. "Help" with id 17 becomes "Help [BugId-17]".
			reply.subject = message.getSubject() + " [BugId-" + bugid + "]";
			reply.body = returnMessage.notes;

			// The reply is queued through MailSender instead of being sent here; only a
			// MessagingException is caught.
			MailSender.queueMessage(reply);
		}
		catch (MessagingException e)
		{
			e.printStackTrace();
		}
	}
	//-------------------------------------------------------------------------------------
	public static String stripHtml(String s)
	{
		StringBuffer b = new StringBuffer(100);
		boolean inTag = false;
		// The first pass drops everything from a '<' through the next '>', so "<b>Hi</b> there"
		// becomes "Hi there"; an unclosed '<' drops the rest of the text.
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '<' && inTag == false)
				inTag = true;

			if (c == '>' && inTag == true)
				inTag = false;
			else if (inTag == false)
				b.append(c);
		}

		s = b.toString();

		// The second pass runs on the tag-free text, so a decoded &lt; or &gt; is not removed as a
		// tag; only &nbsp;, &lt; and &gt; are turned into characters.
		StringBuffer result = new StringBuffer(s.length());
			StringBuffer entity = new StringBuffer();

		boolean doit = false;
			boolean inEntity = false;

			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
			  if (c == '&' && inEntity == true)
				  doit = true;
			  if (c == '&' && inEntity == false)
				  inEntity = true;
			  if (inEntity == false) {
				result.append(c);
				continue;
			  }
			  if (doit) {
				result.append(entity);
				entity = new StringBuffer();
				doit = false;
			  }
			  if (c != '&')
				entity.append(c);
			  // Once the text after '&' spells one of the three entities, its character is output
			  // and the entity state resets; a&lt;b gives a<b.
			  if (entity.toString().equals("nbsp;")) {
				result.append(' ');
				doit = true;
			  }
			  if (entity.toString().equals("lt;")) {
				result.append('<');
				doit = true;
			  }
			  if (entity.toString().equals("gt;")) {
				result.append('>');
				doit = true;
			  }
			  if (doit == true) {
				entity = new StringBuffer();
				doit = false;
				inEntity = false;
			  }
		   }
		   // Any entity text still pending at the end is appended, and the result is trimmed.
		   result.append(entity);
		   return result.toString().trim();
	}
	//-------------------------------------------------------------------------------------
}

package unnamed;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

public class MimeMessageWithId extends MimeMessage
{
	public MimeMessageWithId(Session session)
	{
		super(session);
	}
	
	public void updateHeaders() throws MessagingException
	{
		super.updateHeaders();
		try
		{
			String s = BugTrack.getProperties().getProperty("smtpmessageid");
			if (s != null && s.length() > 0)
			{
				String out = StringReplacer.replace(s, "*", "" + System.currentTimeMillis() % 100000000);
				setHeader("Message-ID", out);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}

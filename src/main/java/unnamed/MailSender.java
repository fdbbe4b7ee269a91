package unnamed;

import com.other.AdminMailServer;
import com.other.BugManager;
import com.other.BugStruct;
import com.other.UserProfile;

import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
* A class which receives and enqueues outgoing messages
* since this class will enqueue the message it will
* be returned immediately.
*
*/

public class MailSender extends Thread{

	public static MailSender instance = null;
	public Vector queue;

	private MailSender(){	queue = new Vector(); }

	private static synchronized MailSender createInstance(){
		if(instance != null) return instance;
		MailSender ms = new MailSender();
		ms.start();
		instance = ms;
		return instance;
	}

	public static MailSender getInstance(){
		if(instance == null) instance = createInstance();
		return instance;
	}

	public void run(){
		MailMessage message;
		while(true){
			message = dequeue();
			if(message == null){
				try{
					sleep(10000);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				try{
					// the properties are read again for each message.
					Hashtable props = BugTrack.getProperties();
					String smtp_server = (String) props.get("smtpserver");
					if(smtp_server != null && smtp_server.length() != 0 && smtp_server.indexOf("xyz") <= 0){
						String smtpAccount = BugTrack.getProperties().getProperty("smtpusername");
						String smtpPassword = BugTrack.getProperties().getProperty("smtppassword");
						String smtpCharset = BugTrack.getProperties().getProperty("smtpcharset");
						if(smtpPassword != null){
							smtpPassword = AdminMailServer.decryptPassword(smtpPassword);
						}
						String from = (String) props.get("from");
						if(from == null || from.length() == 0) from = "FastBugTrack";
						Properties mailProps = new Properties();
						mailProps.put("mail.smtp.host", smtp_server);
						if(smtpAccount != null && smtpAccount.length() > 0){
							mailProps.put("mail.smtp.auth", "true");
						}
						Session mailSession = Session.getInstance(mailProps, null);
						MimeMessage msg = new MimeMessageWithId(mailSession);
						msg.setFrom(new InternetAddress(from));
						InternetAddress[] toAddress = new InternetAddress[1];
						toAddress[0] = new InternetAddress(message.to);
						msg.setRecipients(Message.RecipientType.TO, toAddress);
						msg.setSubject(message.subject);
						msg.setSentDate(new Date());
						// now set the main body
						if(smtpCharset != null && smtpCharset.length() > 0){
							msg.setText(message.body, smtpCharset);
						} else {
							msg.setText(message.body);
						}
						msg.saveChanges();
						// send the email
						if(smtpAccount != null && smtpAccount.length() > 0){
							Transport transport = mailSession.getTransport("smtp");
							transport.connect(smtp_server, smtpAccount, smtpPassword);
							transport.sendMessage(msg, msg.getAllRecipients());
						} else {
							Transport.send(msg);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	* adds a message to the queue.
	* @param message the message.
	*/

	public synchronized void enqueue(MailMessage message){
		queue.addElement(message);
	}

	/**
	* removes the first message from the queue.
	* @return message the message. If no queued messages... returns null
	*/
	public synchronized MailMessage dequeue(){
		if(queue.size() == 0) return null;
		MailMessage message = (MailMessage) queue.elementAt(0);
		queue.removeElementAt(0);
		return message;
	}

	/**
	* this function is to be called upon changes to bugtracks. It enqueues an email
	* which another thread sends later.
	* @param loginName String the login name of the person who is to get the email notification
	* @param struct the bug whose text is the body of the email
	* @param subject String.
	* @return boolean of whether the email got enqueued.
	*/
	
	public static boolean notifyUser(String loginName, BugStruct struct, String subject) {
		String smtp_server = (String) BugTrack.getProperties().get("smtpserver");
		if(smtp_server == null || smtp_server.length() == 0 || (smtp_server.indexOf("xyz") > 0)) {
			return false;
		}
		UserProfile up = BugManager.getUserProfile(loginName);
		if(up == null || up.mEmailAddress == null || up.mEmailAddress.length() <= 0) {
			return false;
		}	
		MailMessage msgObj = new MailMessage();
		msgObj.to = up.mEmailAddress;
		msgObj.subject = subject;
		msgObj.body = struct.getTextForMessage();
		// getInstance starts the sending thread on first use.
		MailSender.getInstance().enqueue(msgObj);
		return true;
	}

	/**
	* simple function to let whoever know when emails are initiated and if the email is 
	* indeed enqueued or not.
	* @param message the message to enqueue and eventually be sent off 
	* @return boolean TRUE if enqueued else false 
	*/
	public static boolean queueMessage(MailMessage message) {
		boolean queued = false;
		String smtp_server = (String) BugTrack.getProperties().get("smtpserver");
		if(smtp_server != null && smtp_server.length() != 0 && smtp_server.indexOf("xyz") <= 0) {
			// there is things to send with..
			MailSender.getInstance().enqueue(message);
			queued = true;
		}
		return queued;
	} 
} // class

package unnamed;

/**
* A class to hold emailMessages. 
*
*/

public class MailMessage{
	public String to;
	public String subject;
	public String body;

}

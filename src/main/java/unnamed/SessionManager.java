package unnamed;

import com.other.Request;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;

public class SessionManager
{
	public static Hashtable sessions = null;
	public static Random random = null;
	public static SessionManager instance = null;
	public static Hashtable closedSessions = null;

	private SessionManager()
	{
		sessions = new Hashtable();
		closedSessions = new Hashtable();
		random = new SecureRandom();
	}

	public static SessionManager getInstance() 
	{
    	if (instance == null) 
		{
      		instance = new SessionManager();
		}
		return instance;
  	}

	public static void attachSession(Request mr)
	{
		SessionManager.getInstance();
		String requestedId = mr.getAttribute("sessionId");
		if (requestedId.length() <= 0)
		{
			mr.mSessionId = Long.toString(random.nextLong());
		}
		else
		{
			mr.mSessionId = mr.getAttribute("sessionId");
			mr.mLongTerm = (Hashtable) sessions.get(mr.mSessionId);
			if (mr.mLongTerm == null)
			{
				mr.mSessionId = Long.toString(random.nextLong());
			}
		}
		if (mr.mLongTerm == null)
		{
			mr.mLongTerm = new Hashtable();
		}
		touchSession(mr);
	}

	public static void touchSession(Request mr)
	{
		SessionManager.getInstance();
		if (mr.mSessionId != null && mr.mSessionId.length() < 2)
		{
		}
		mr.mLongTerm.put("ACCESSTIME", new Date());
		if (closedSessions.get(mr.mSessionId) == null)
		{
			sessions.put(mr.mSessionId, mr.mLongTerm);
		}
	}

	public static void invalidateSession(Request mr)
	{
		SessionManager.getInstance();
		sessions.remove(mr.mSessionId);
		closedSessions.put(mr.mSessionId, Boolean.TRUE);
	}
}

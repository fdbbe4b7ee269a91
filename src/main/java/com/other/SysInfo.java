/*
 * Gathers diagnostic text for an admin page and stores each piece in the request under its own
 * key: the JVM system properties as key=value lines, an HTML table of the sessions held by the
 * session manager, and an HTML table of the set definitions cached by the bug manager. While
 * listing sessions it also removes entries that lack an access time or a user profile.
 */
package com.other;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.SetDefinition;
import unnamed.RequestHandler;
import unnamed.SessionManager;

public class SysInfo implements RequestHandler{
    static public String bgColorAttr = " bgcolor=\"#D0D0D0\" ";

    public void process(Request request){
        Hashtable props = System.getProperties();
        StringBuffer response = new StringBuffer("");

        Enumeration iter = props.keys();
        while(iter.hasMoreElements()){
            Object key = iter.nextElement();
            Object value = props.get(key);
            response.append(key).append("=").append(value).append("\n");
        }
        request.mCurrent.put( "SystemProperties", response.toString());

        // Check all the active sessions
        Hashtable sessions = SessionManager.getInstance().sessions;
        Date now = new Date();
        response = new StringBuffer("<table>");
        Enumeration iter2 = sessions.keys();
        while(iter2.hasMoreElements()){
            Object id = iter2.nextElement();
            Hashtable s = (Hashtable)sessions.get(id);
            Date date = (Date)s.get("ACCESSTIME");
            UserProfile profile = (UserProfile)s.get("userProfile");

            // 1000*60*15 is 900000 ms, or 15 minutes; a session last accessed longer ago than that
            // is listed as OLD but kept.
            if( date == null || profile == null || ( now.getTime() - date.getTime() > 1000*60*15 ) ){
                // Incomplete sessions are dropped, timed out ones are listed as old
                if( date == null || profile == null ){
                    // Removal happens before the size is read below, so incomplete sessions are
                    // left out of currentSessions.
                    sessions.remove(id);
                } else {
                    response.append("<tr><td>OLD:").append(profile.mLoginId)
                        .append("</td><td>").append(date)
                        .append("</td></tr>");
                }
            } else {
                // Append the session to the table
                response.append("<tr><td>").append(profile.mLoginId)
                    .append("</td><td>").append(date)
                    .append("</td></tr>");
            }
        }
        response.append("</table>");
        // Timed-out sessions are only labelled, not removed, so they still count here; oldSessions
        // is read from the separate closedSessions collection.
        request.mCurrent.put( "currentSessions", new StringBuffer("")
            .append(sessions.size()).toString() );
        request.mCurrent.put( "oldSessions", new StringBuffer("")
            .append(SessionManager.getInstance().closedSessions.size()).toString() );

        // Append the table and give it back
        request.mCurrent.put( "sessionTable", response.toString());


        response = new StringBuffer("<table>");
        iter2 = BugManager.mSetDefinitionTable.keys();
        while(iter2.hasMoreElements()){
            SetDefinition key = (SetDefinition)iter2.nextElement();
            Vector vec = (Vector)BugManager.mSetDefinitionTable.get(key);
            // Each row shows the key's string form and the cached Vector's hashCode, which for a
            // Vector depends on its elements.
            response.append("<tr><td>").append(key)
                .append("</td><td>").append("Vector@")
                .append(vec.hashCode())
                .append("</td></tr>");
        }
        response.append("</table>");
        request.mCurrent.put( "SDTable", response.toString());

    }
}

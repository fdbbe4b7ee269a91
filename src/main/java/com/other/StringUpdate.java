package com.other;

import java.util.Enumeration;
import java.util.Hashtable;

import unnamed.RequestHandler;
import unnamed.LicenseManager;

/**
 * StringUpdate is responsible for updating
 * the string table. 
 */

public class StringUpdate implements RequestHandler
{
    /**
     * Default constructor
     */
    public StringUpdate(){};

    private String buildRow(Hashtable updates, String key, String value){
        StringBuffer result = new StringBuffer("");

        // Add link to edit
        result.append("<tr><td><A HREF=\"<SUB URLADD>&page=com.other.EditString&key=")
            .append(key)
            .append("\">Edit</A>");

        // Check if we should also add link to reset
        if( updates.get(key) != null ){
            result.append(" | <A HREF=\"<SUB URLADD>&page=com.other.ResetString&key=")
                .append(key)
                .append("\">Reset</A>");
            value = (String)updates.get(key);
        }

        // Add key, then the value, escaping html characters.
        result.append(" ")
            .append(key)
            .append("</td><td>");
        for( int i=0; i<value.length(); i++ ) {
            char c = value.charAt(i);
            if( c == '<' ) {
                result.append("&lt;");
            } else if( c == '>' ) {
                result.append("&gt;");
            } else {
                result.append(c);
            }
        }

        // Finish row and return
        result.append("</td></tr>");
        return result.toString();
    }

    /**
     * This method renders the html page for updating the string value.
     * The method constructs a table containing the strings and values
     * (overridden values replace the original ones) and places the table
     * into the request, using the key "StringTable".
     * @param request
     */
    public void process(Request request){
        StringBuffer response = new StringBuffer("<table>");

        // Grab the original strings and the externally overridden ones
        Hashtable updates = ConfigInfo.getInstance().
            getHashtable(ConfigInfo.ORIG_CONFIG_STRINGS);
        Hashtable externals = ConfigInfo.getInstance().
            getHashtable(ConfigInfo.ORIG_EXTERNAL_CONFIG_STRINGS);
        
        // Loop through sorted keys and display the values
        Enumeration iter = new SortedEnumeration(updates.keys());
        while(iter.hasMoreElements()){
            String key = (String)iter.nextElement();
            String value = (String)updates.get(key);
            if( key.indexOf("s") == 0 ) {
                response.append(buildRow(externals, key, value));
            } else if( ( key.indexOf("r") == 0 ) && 
                    ( LicenseManager.getInstance().isRegistered() ) ) {
                response.append(buildRow(externals, key, value));
            }
        }
        response.append("</table>");
        request.mCurrent.put("StringTable", response.toString());
    }
}

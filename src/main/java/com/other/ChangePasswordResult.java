/*
 * Changes a user's password. It reads the user and two password entries from the request, checks
 * that they match and that the requester may edit that user, then stores the newly encoded
 * password in the users table. Any admin or readonly suffix is kept. The result, success or the
 * exception message, goes under errorMessage.
 */
package com.other;

import java.util.Hashtable;

import unnamed.PasswordEncoder;
import unnamed.RequestHandler;

public class ChangePasswordResult implements RequestHandler {

    @Override
    public void process(Request request) {

        try {
            ConfigInfo info = ConfigInfo.getInstance();
            Hashtable users = info.getHashtable(ConfigInfo.USERS);

            String user = request.getAttribute("key");
            String newPassword = request.getAttribute("value");
            String newPassword2 = request.getAttribute("value2");
            // A null first entry or a mismatch stops here, before the table is read or changed.
            if (newPassword == null || !newPassword.equals(newPassword2))
                throw new Exception("Passwords entered did not match.");
            String userMeta = (String) users.get(user);
            String isAdmin = null, isReadonly = null;
            if (!EditProfile.hasAccess(request, user))
                throw new Exception("No Access");
            // Admin wins over readonly, so only one role suffix is carried over.
            if (userMeta.indexOf("||admin") > 0)
                isAdmin = "1";
            else if (userMeta.indexOf("||readonly") > 0)
                isReadonly = "1";
            String v = PasswordEncoder.encode("", newPassword);
            // For example, an admin entry is rebuilt as the encoded password followed by
            // "||admin".
            if (isAdmin != null && isAdmin.length() > 0)
                v = v + "||admin";
            else if (isReadonly != null && isReadonly.length() > 0)
                v = v + "||readonly";
            users.put(user, v);
            info.updateHashtable(ConfigInfo.USERS, users);
            request.mCurrent.put("errorMessage", "Password updated");

        } catch (Exception ex) {
            request.mCurrent.put("errorMessage", "Error updating password: " + ex.getMessage());
        }
    }
}

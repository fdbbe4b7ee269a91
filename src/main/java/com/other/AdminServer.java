/*
 * Admin page for the server properties. On Submit, it copies the posted SMTP, sender, port, host
 * name and style settings into the BugTrack properties, passes the SMTP password through
 * AdminMailServer.encryptPassword, and sets or clears the disablepm flag. It then installs the
 * properties and stores them as server config. Every property is then shown on the page, with the
 * SMTP password decrypted, plus a default-host hint and the style list.
 */
package com.other;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Properties;

import unnamed.BugTrack;
import unnamed.RequestHandler;

public class AdminServer implements RequestHandler {
	public void process(Request request) {
		try {
			if (request.mLongTerm.get("ADMIN") == null) {
				request.mCurrent.put("page", "com.other.error");
				request.mCurrent.put("errorMessage",
						"<SUB sErrorNoPermission>");
				return;
			}

			Properties prop = BugTrack.getProperties();
			if (request.mCurrent.get("Submit") != null) {
				prop.put("smtpserver", request.mCurrent.get("smtpserver"));
				prop.put("smtpusername", request.mCurrent.get("smtpusername"));
				prop.put("smtpcharset", request.mCurrent.get("smtpcharset"));
				// The stored password is the encrypted form; decryptPassword below turns it back
				// for display.
				prop.put("smtppassword", AdminMailServer
						.encryptPassword((String) request.mCurrent
								.get("smtppassword")));
				prop.put("smtpmessageid", request.mCurrent.get("smtpmessageid"));
				prop.put("smtpcharset", request.mCurrent.get("smtpcharset"));
				prop.put("from", request.mCurrent.get("from"));
				prop.put("BugTrack.port", request.mCurrent.get("BugTrack.port"));
				prop.put("externalHostname", request.mCurrent
						.get("externalHostname"));
				prop.put("styleName", request.mCurrent.get("styleName"));

				// The checkbox sends a value only when ticked, so an absent value removes the flag
				// rather than storing a false.
				if (request.mCurrent.get("disablepm") != null) {
					prop.put("disablepm", "1");
				} else {
					prop.remove("disablepm");
				}

				BugTrack.setProperties(prop);
				ConfigInfo.getInstance().updateHashtable(ConfigInfo.SERVER, prop);
			}

			// Copies all properties into the page under their own names; smtppassword is
			// overwritten right after with its readable form.
			Enumeration enumer = prop.propertyNames();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				String value = prop.getProperty(key);
				request.mCurrent.put(key, value);
			}

			if (prop.get("smtppassword") != null) {
				request.mCurrent.put("smtppassword", AdminMailServer
						.decryptPassword((String) prop.get("smtppassword")));
			}

			if (prop.get("disablepm") != null) {
				request.mCurrent.put("disablepmChecked", "CHECKED");
			}

			String host = (String) request.mCurrent.get("externalHostname");
			// With no external host name set, the page explains the fallback by showing this
			// machine's IP address.
			if (host == null || host.length() == 0) {
				InetAddress addr = InetAddress.getLocalHost();
				request.mCurrent.put("defaultMessage",
						"<SUB sIfBlankDefaultsTo>: " + addr.getHostAddress());
			}

			String externalCss = (String) prop.get("styleName");
			// Without a stored style, main.css is the one marked in the style list.
			if (externalCss == null) {
				externalCss = "main.css";
			}

			request.mCurrent.put("styleList", BugManager
					.getStyleList(externalCss));
		} catch (Exception e) {
			e.printStackTrace();
			request.mCurrent.put("errorMessage",
					"<SUB sErrorEditingProperties>");
		}
	}
}

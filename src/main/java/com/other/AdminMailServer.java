/*
 * Stores and shows the incoming mail server settings: host name, user name, and a password that is
 * XORed with a key read from a bundled resource before it goes into the mail-server config table.
 * A test request saves the settings too, then runs the mail checker and puts its log on the page.
 * Every setting is copied back into the request for display, with the stored password turned back
 * into readable text first.
 */
package com.other;

import java.io.InputStream;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;

import unnamed.HashtableActionHandler;
import unnamed.MailChecker;
import unnamed.RequestHandler;
import unnamed.ZipResources;

public class AdminMailServer extends HashtableActionHandler implements RequestHandler {

	/**
	 * Turns the password's bytes into a BigInteger, XORs it with a BigInteger made from the first
	 * 512 bytes of the resource and returns the decimal string. Empty or null input, or any
	 * failure, gives an empty string.
	 */
	public static String encryptPassword(String password) {
		if (password == null || password.length() == 0) {
			return "";
		}

		try {
			BigInteger b = new BigInteger(password.getBytes());

			byte[] buf = new byte[512];
			InputStream in = ZipResources.getInstance("").openStream(
					"com/other/test.jpg");
			// The key is read in one call into a 512-byte buffer, exactly as decryptPassword reads
			// it, so both build it from the same resource and buffer size.
			in.read(buf, 0, buf.length);
			in.close();

			BigInteger key = new BigInteger(buf);

			return b.xor(key).toString();
		} catch (Exception e) {
			// oh well, nothing we can do.
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Reverses encryptPassword: the decimal string is parsed back, XORed with the same key, and
	 * the result's bytes are read as a string, since (p XOR k) XOR k equals p.
	 */
	public static String decryptPassword(String password) {
		if (password == null || password.length() == 0) {
			return "";
		}

		try {
			BigInteger b = new BigInteger(password);
			byte[] ba = b.toByteArray();
			b = new BigInteger(ba);

			byte[] buf = new byte[512];
			InputStream in = ZipResources.getInstance("").openStream(
					"com/other/test.jpg");
			in.read(buf, 0, buf.length);
			in.close();
			BigInteger key = new BigInteger(buf);

			byte[] ret = (b.xor(key)).toByteArray();

			return new String(ret);
		} catch (Exception e) {
			// oh well, nothing we can do.
			e.printStackTrace();
			return "";
		}
	}

	public void process(Request request) {
		try {
			if (request.mLongTerm.get("ADMIN") == null) {
				request.mCurrent.put("page", "com.other.error");
				request.mCurrent.put("errorMessage",
						"<SUB sErrorNoPermission>");
				return;
			}

			ConfigInfo info = ConfigInfo.getInstance();
			String category = ConfigInfo.MAIL_SERVER;
			Hashtable table = info.getHashtable(category);

			// Saving happens on an add submit or on any test request; && binds tighter than ||, so
			// a test value alone is enough.
			if ("add".equals(request.getAttribute("action"))
					&& request.mCurrent.get("add") != null
					|| request.mCurrent.get("test") != null) {
				table.put("hostname", request.mCurrent.get("hostname"));
				table.put("username", request.mCurrent.get("username"));
				String password = encryptPassword((String) request.mCurrent
						.get("password"));
				if (password != null) {
					table.put("password", password);
				} else {
					table.remove("password");
				}

				ConfigInfo.getInstance().updateHashtable(
						ConfigInfo.MAIL_SERVER, table);
			}

			// If we are testing, run the mail check and show its log
			if (request.mCurrent.get("test") != null) {
				// The test runs after the save, so it uses the settings just posted.
				String st = MailChecker.getInstance().fetchMessages();
				request.mCurrent.put("log", st);
			}

			Enumeration enumer = table.keys();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();

				// Every table entry becomes a page field under its own key, except password, which
				// is shown after decryptPassword.
				if (!key.equals("password")) {
					String value = (String) table.get(key);
					request.mCurrent.put(key, value);
				} else {
					String password = decryptPassword((String) table
							.get("password"));

					if (password != null) {
						request.mCurrent.put(key, password);
					} else {
						request.mCurrent.put(key, "");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			request.mCurrent.put("errorMessage",
					"<SUB sErrorEditingProperties>");
		}
	}
}

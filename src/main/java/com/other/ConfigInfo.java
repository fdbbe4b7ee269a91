/*
 * Loads named configuration tables from "<type>.cfg" files in a working directory into one shared
 * map, and writes them back when they change. Callers reach the single instance through
 * getInstance, whose first call runs init. init fills every table, then layers the bundled
 * language file, the local language file and the bundled strings into the STRINGS table through
 * buildStrings. Most files hold lines of "key,value", or a bare key that maps to itself, which is
 * the shape writeFile produces. setWorkDir reloads every table from the new directory.
 */
package com.other;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.BugTrack;
import unnamed.LicenseManager;
import unnamed.ReverseStringComparator;
import unnamed.ZipResources;

public class ConfigInfo {

	/**
	 * Maps each type-name constant to its table; init, updateHashtable and buildStrings replace
	 * whole entries here.
	 */
	public Hashtable configTables = new Hashtable();

	public static ConfigInfo instance = null;


	/**
	 * Directory of the .cfg files, "." unless the BugTrack.bugdir property or setWorkDir sets
	 * another.
	 */
	public static String workDir = ".";
	public static String USERS = "users";
	public static String ENV = "env";
	public static String PROJECT = "project";
	public static String AREA = "area";
	public static String PRIORITY = "pri";
	public static String STATUS = "status";
	public static String GROUPS = "group";
	public static String STRINGS = "strings";
	public static String FIELDS = "fields";
	public static String ANON = "anon";
	public static String ORIG_STRINGS = "origStrings";
	public static String ORIG_CONFIG_STRINGS = "origLang";
	public static String ORIG_EXTERNAL_CONFIG_STRINGS = "lang";
	public static String SERVER = "server";
	public static String RULES = "mailRules";
	public static String ASSIGN_SIMPLE = "assignSimple";
	public static String ASSIGN_COMPLEX = "assignComplex";
	public static String RETURN_MESSAGES = "returnMessages";
	public static String MAIL_SERVER = "mailServer";

	private ConfigInfo() {
		try {
			String dir = BugTrack.getProperties().getProperty("BugTrack.bugdir");
			if (dir != null)
				workDir = dir;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setWorkDir(String dir) {
		ConfigInfo.workDir = dir;
		init();
	}

	public String getWorkDir() {
		return workDir;
	}

	/**
	 * Creates and loads the instance on the first call only; later calls return the same object.
	 */
	public static ConfigInfo getInstance() {
		if (instance == null) {
			instance = new ConfigInfo();
			instance.init();
		}

		return instance;
	}

	// return the html content for select box option tags.
	public String getDropdown(String type, String val) {
		return getDropdown(type, val, null, null);
	}

	public String getDropdown(String type, Vector vals) {
		return getDropdown(type, null, vals, null);
	}

	/**
	 * An unknown type gives an empty string. For example, a plain table holding P1 mapped to High,
	 * with val "P1", yields <OPTION VALUE="P1" selected>High.
	 */
	public String getDropdown(String type, String val, Vector vals, Vector limitTo) {
		StringBuffer sb = new StringBuffer("");
		Hashtable t = (Hashtable) configTables.get(type);
		if (t instanceof DropdownHashtable) {
			DropdownHashtable h = (DropdownHashtable) t;
			// The flag stays set on the shared table, so user lists are labelled by key for every
			// later caller too.
			if (type.equals(ConfigInfo.USERS))
				h.hideVals(true);

			return h.getDropdown(val, vals, limitTo);
		} else if (t != null) {
			Enumeration keys = new SortedEnumeration(t.keys(), new ReverseStringComparator());
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				sb.append("<OPTION VALUE=\"" + key + "\"");
				if (key.equals(val))
					sb.append(" selected>");
				else
					sb.append(">");

				if (type.equals(ConfigInfo.USERS))
					sb.append(key + "\n");
				else
					sb.append(t.get(key) + "\n");
			}
		}

		return sb.toString();
	}

	public Hashtable getHashtable(String type) {
		return (Hashtable) configTables.get(type);
	}

	/**
	 * Later puts win here. The order is a copy of SERVER (which leaves SERVER itself untouched),
	 * then the bundled lang strings, then the local lang strings, then the bundled strings.cfg. A
	 * key found in both the local lang.cfg and strings.cfg therefore ends with the strings.cfg
	 * value.
	 */
	private void buildStrings() {
		Hashtable serverStrings = (Hashtable) configTables.get(SERVER);
		if (serverStrings == null)
			serverStrings = new Hashtable();
		else
			serverStrings = (Hashtable) serverStrings.clone();

		if (serverStrings.get("styleName") == null)
			serverStrings.put("styleName", "main.css");

		Hashtable configStrings = (Hashtable) configTables.get(ORIG_CONFIG_STRINGS);
		if (configStrings != null) {
			Enumeration keys = configStrings.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				serverStrings.put(key, configStrings.get(key));
			}
		}

		Hashtable externalConfigStrings = (Hashtable) configTables.get(ORIG_EXTERNAL_CONFIG_STRINGS);
		if (externalConfigStrings != null) {
			Enumeration keys = externalConfigStrings.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				serverStrings.put(key, externalConfigStrings.get(key));
			}
		}

		Hashtable origStrings = (Hashtable) configTables.get(ORIG_STRINGS);
		if (origStrings != null) {
			Enumeration keys = origStrings.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				serverStrings.put(key, origStrings.get(key));
			}
		}

		configTables.put(STRINGS, serverStrings);
	}

	/**
	 * Replaces the table and overwrites workDir/<type>.cfg, using '=' as the delimiter for SERVER
	 * and ',' for other types; a change to SERVER or to the local lang table also rebuilds
	 * STRINGS.
	 */
	public synchronized void updateHashtable(String type, Hashtable newTable) throws IOException {
		configTables.put(type, newTable);
		if (type.equals(SERVER))
			saveConfig(new File(workDir, type + ".cfg"), newTable, '=');
		else
			saveConfig(new File(workDir, type + ".cfg"), newTable);

		if (type.equals(ORIG_EXTERNAL_CONFIG_STRINGS) || type.equals(SERVER))
			buildStrings();
	}

	private static void saveConfig(File f, Hashtable t) throws IOException {
		saveConfig(f, t, ',');
	}

	private static void saveConfig(File f, Hashtable t, char delim) throws IOException {
		writeFile(new FileWriter(f), t, delim);
	}

	/**
	 * A SORTORDER line goes first when a DropdownHashtable's order is not VALUE, so readFile sets
	 * the order before any entry arrives. A key mapped to itself is written bare unless the
	 * delimiter is '=', so High,High becomes "High". The writer is closed at the end.
	 */
	public static void writeFile(Writer w, Hashtable t, char delim) throws IOException {
		if (t instanceof DropdownHashtable) {
			DropdownHashtable d = (DropdownHashtable) t;
			if (d.getSortOrder() != DropdownHashtable.VALUE)
				w.write("SORTORDER" + delim + d.getSortOrder() + "\n");
		}

		Enumeration keys = t.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object val = t.get(key);
			if (key.equals(val) && delim != '=')
				w.write(key + "\n");
			else
				w.write(key.toString() + delim + val + "\n");
		}

		w.close();
	}

	private static Hashtable loadConfig(InputStream in) throws IOException {
		return loadConfig(in, null);
	}

	/**
	 * Lines starting with '#' are skipped, and others split at the first comma only, so "P1,High,
	 * urgent" gives P1 mapped to "High, urgent". Entries go through table.put, so a
	 * DropdownHashtable keeps the line order and takes a SORTORDER line as its sort order.
	 */
	public static Hashtable readFile(BufferedReader reader, Hashtable table) throws IOException {
		String t;
		for (;;) {
			t = reader.readLine();
			if (t == null)
				break;

			if (t.indexOf('#') == 0) {
				// comment line, skipped
			} else if (t.indexOf(',') >= 0) {
				int idx = t.indexOf(',');
				table.put(t.substring(0, idx), t.substring(idx + 1));
			} else
				table.put(t, t);
		}

		return table;
	}

	/**
	 * A null table becomes a new plain Hashtable; try-with-resources closes the reader and the
	 * stream under it.
	 */
	private static Hashtable loadConfig(InputStream in, Hashtable table) throws IOException {
		if (table == null)
			table = new Hashtable();

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
			return readFile(reader, table);
		}
	}

	public static Hashtable readFile(File f) throws IOException {
		return loadConfig(new FileInputStream(f));
	}

	public static Hashtable readFile(File f, Hashtable table) throws IOException {
		return loadConfig(new FileInputStream(f), table);
	}

	public void init() {
		Vector v = new Vector();
		v.addElement(USERS);
		v.addElement(ENV);
		v.addElement(PROJECT);
		v.addElement(AREA);
		v.addElement(PRIORITY);
		v.addElement(STATUS);
		v.addElement(GROUPS);
		v.addElement(FIELDS);
		v.addElement(ANON);
		v.addElement(RULES);
		v.addElement(ASSIGN_SIMPLE);
		v.addElement(ASSIGN_COMPLEX);
		v.addElement(RETURN_MESSAGES);
		v.addElement(MAIL_SERVER);

		Enumeration types = v.elements();
		while (types.hasMoreElements()) {
			String type = (String) types.nextElement();
			// An empty table is put under the type even when its file is missing.
			Hashtable t = new DropdownHashtable();
			if (type.equals(GROUPS))
				t = new GroupDropdownHashtable();

			try {
				t = readFile(new File(workDir, type + ".cfg"), t);
			} catch (FileNotFoundException fnfe) {
				try {
					if (ASSIGN_SIMPLE.equals(type) || ASSIGN_COMPLEX.equals(type))
						t = loadConfig(ZipResources.getInstance("").openStream("bugs.orig/" + type + ".cfg"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			configTables.put(type, t);
		}

		Hashtable groups = (Hashtable) configTables.get(ConfigInfo.GROUPS);
		// The groups table always gets Group.MASTERGROUP, mapped to itself.
		if (groups.get(Group.MASTERGROUP) == null)
			groups.put(Group.MASTERGROUP, Group.MASTERGROUP);

		Hashtable serverStrings = null;
		try {
			// The bundled strings.cfg is required; any failure to load it ends the process with
			// status -1.
			serverStrings = loadConfig(ZipResources.getInstance("").openStream("bugs.orig/strings.cfg"));

			if (LicenseManager.getInstance().getMaxBugs() > 100)
				serverStrings.put("TITLE", "<H1>" + LicenseManager.getInstance().getDemoMessage() + " FastBugTrack</H1>");

			serverStrings.put("VERSION", BugTrack.version);
			configTables.put(STRINGS, serverStrings);
			// ORIG_STRINGS holds a copy, so later puts into STRINGS do not reach it.
			configTables.put(ORIG_STRINGS, serverStrings.clone());
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}

		Hashtable configStrings = null;
		try {
			configStrings = loadConfig(ZipResources.getInstance("").openStream("bugs.orig/lang.cfg"));
		} catch (FileNotFoundException fnfe) {
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (configStrings == null)
			configStrings = new Hashtable();

		// Stored as a copy because configStrings is merged into below.
		configTables.put(ORIG_CONFIG_STRINGS, configStrings.clone());

		// Builds a first STRINGS from the bundled sources; it runs again at the end, after
		// ORIG_EXTERNAL_CONFIG_STRINGS is set.
		buildStrings();

		Hashtable externalStrings = null;
		try {
			// Like the bundled lang.cfg, the local one is optional; updateHashtable rewrites this
			// file for the "lang" type.
			externalStrings = readFile(new File(workDir, "lang.cfg"));
		} catch (FileNotFoundException fnfe) {
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (externalStrings == null)
			externalStrings = new Hashtable();

		configTables.put(ORIG_EXTERNAL_CONFIG_STRINGS, externalStrings.clone());
		if (externalStrings != null) {
			Enumeration keys = externalStrings.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				configStrings.put(key, externalStrings.get(key));
			}
		}

		if (serverStrings != null) {
			Enumeration keys = serverStrings.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				configStrings.put(key, serverStrings.get(key));
			}
		}

		configTables.put(STRINGS, configStrings);

		buildStrings();
	}

	public static void main(String[] args) {
		getInstance();
	}
}

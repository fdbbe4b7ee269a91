/*
 * A Hashtable that also records key order in keyOrder and renders its entries as HTML option tags,
 * sorted by key, by value, or in that recorded order. A "SORTORDER" entry acts as a setting rather
 * than data: put turns it into sortOrder, and both keys() and buildOption leave it out. This lets
 * writeFile and readFile save and restore the order along with the entries.
 */
package com.other;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*
 *
 * This class will be a hashtable that has a sort order that can be saved for repeated viewings.
 * It will probably be cleaner to have the sort order live in a seperate hashtable.  However, we can
 * hack this to not break anything if we exclude the SORTORDER key to/from all external usage.
 */

public class DropdownHashtable extends Hashtable {

	/**
	 * Codes for sortOrder: order by value, by key, or in keyOrder sequence.
	 */
	public static int VALUE = 0;
	public static int KEY = 1;
	public static int LOAD = 2;

	public Vector keyOrder = new Vector();
	public int sortOrder = KEY;
	public boolean valuesHidden = false;

	public DropdownHashtable() {
	}

	public void hideVals(boolean b) {
		valuesHidden = b;
	}

	/**
	 * Any earlier copy of the key is dropped first, so putting an existing key moves it to the end
	 * of keyOrder. "SORTORDER" is not stored: a String or Integer value sets sortOrder, and a
	 * value that fails to parse is printed and leaves sortOrder unchanged.
	 */
	public Object put(Object key, Object val) {
		Object ret = null;
		while (keyOrder.removeElement(key))
			;

		super.remove(key);

		if (!"SORTORDER".equals(key)) {
			keyOrder.addElement(key);
			ret = super.put(key, val);
		}

		try {
			if ("SORTORDER".equals(key)) {
				if (val instanceof String)
					sortOrder = Integer.parseInt((String) val);
				else
					sortOrder = ((Integer) val).intValue();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public Object remove(Object key) {
		while (keyOrder.removeElement(key))
			;

		return super.remove(key);
	}

	/**
	 * Swaps the key with the one before it, so for [a,b,c], moveup(c) gives [a,c,b]; the first key
	 * or an absent key leaves the order unchanged.
	 */
	public void moveup(Object key) {
		for (int i = 1; i < keyOrder.size(); i++) {
			if (keyOrder.elementAt(i).equals(key)) {
				Object o = keyOrder.elementAt(i - 1);
				keyOrder.setElementAt(keyOrder.elementAt(i), i - 1);
				keyOrder.setElementAt(o, i);
				return;
			}
		}
	}

	public void movedown(Object key) {
		for (int i = 0; i < keyOrder.size() - 1; i++) {
			if (keyOrder.elementAt(i).equals(key)) {
				Object o = keyOrder.elementAt(i + 1);
				keyOrder.setElementAt(keyOrder.elementAt(i), i + 1);
				keyOrder.setElementAt(o, i);
				return;
			}
		}
	}

	/**
	 * Returns only the keys tracked in keyOrder, so the SORTORDER entry written by setSortOrder
	 * stays hidden.
	 */
	public Enumeration keys() {
		return keyOrder.elements();
	}

	public int getSortOrder() {
		return sortOrder;
	}

	/**
	 * Uses super.put so the entry bypasses put and stays out of keyOrder.
	 */
	public void setSortOrder(int i) {
		sortOrder = i;
		super.put("SORTORDER", "" + i);
	}

	private String buildOption(Object key, Object val, String selected, Vector v, Vector showOnly) {
		if (key.equals("SORTORDER"))
			return "";

		if (showOnly != null && !showOnly.contains(key))
			return "";

		StringBuffer sb = new StringBuffer("");
		sb.append("<option value=\"" + key + "\"");

		if (key.equals(selected) || (v != null && v.contains(key)))
			sb.append(" selected");

		sb.append(">" + val + "\n");
		return sb.toString();
	}

	public String getDropdown(String val) {
		return getDropdown(val, null, null);
	}

	public String getDropdown(String val, Vector v, Vector showOnly) {
		StringBuffer sb = new StringBuffer("");
		if (sortOrder == LOAD) {
			Enumeration keys = keyOrder.elements();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				Object o = get(key);
				// Hidden values make the key the option label.
				if (valuesHidden)
					o = key;

				sb.append(buildOption(key, o, val, v, showOnly));
			}
		} else if (sortOrder == KEY) {
			Enumeration keys = new SortedEnumeration(super.keys()); // order by key
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				Object o = get(key);
				if (valuesHidden)
					o = key;

				sb.append(buildOption(key, o, val, v, showOnly));
			}
		} else {
			Enumeration values = new SortedEnumeration(super.elements()); // order by values
			Vector used = new Vector();
			while (values.hasMoreElements()) {
				Object value = values.nextElement();
				// When values repeat, this loop keeps the last key not yet shown, so x mapped to
				// Low and y mapped to Low give one option for each key.
				Enumeration e = super.keys(); // look up a key not yet shown that holds this value
				Object key = null;
				while (e.hasMoreElements()) {
					Object k = e.nextElement();
					if (super.get(k).equals(value) && !used.contains(k))
						key = k;
				}
				used.addElement(key);

				if (valuesHidden)
					value = key;

				sb.append(buildOption(key, value, val, v, showOnly));
			}
		}

		return sb.toString();
	}
}

/*
 * Applies edit requests to a configuration hashtable and renders that table as an HTML list whose
 * links send the same requests back. handleAction reads either SORTORDERUPDATE or the action and
 * key parameters from the request. It changes the table and writes it back through ConfigInfo
 * under the given category. buildList emits, for each key, a delete link, an optional link to
 * another page and move up/down links, each carrying the category, action and key. Reordering only
 * has an effect when the table is a DropdownHashtable.
 */
package unnamed;

import com.other.ConfigInfo;
import com.other.DropdownHashtable;
import com.other.Request;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

public class HashtableActionHandler {
	
	public void handleAction(Request req, Hashtable hs, String category) {
		try {
			String su = req.getAttribute("SORTORDERUPDATE");
			// A non-empty SORTORDERUPDATE wins, and any action parameter in the same request is
			// ignored.
			if (su != null && su.length() > 0) {
				hs.put("SORTORDER", req.getAttribute("SORTORDER"));
				ConfigInfo.getInstance().updateHashtable(category, hs);
			} else {
				String key = req.getAttribute("key");
				String action = req.getAttribute("action");
				// An unknown or missing action changes nothing and saves nothing.
				if ("delete".equals(action)) {
			   		hs.remove(key);
			   		ConfigInfo.getInstance().updateHashtable(category, hs);
			   	} else if ("moveup".equals(action)) {
			   		// A plain Hashtable has no order to change, so move requests on one are
			   		// ignored and nothing is saved.
			   		if (hs instanceof DropdownHashtable) {
			   			((DropdownHashtable)hs).moveup(key);
			   			ConfigInfo.getInstance().updateHashtable(category, hs);
			   		}
			   	} else if ("movedown".equals(action)) {
			   		if (hs instanceof DropdownHashtable) {
			   			((DropdownHashtable)hs).movedown(key);
			   			ConfigInfo.getInstance().updateHashtable(category, hs);
			   		}
			   	}
			}
		} catch (Exception ex) {
			// Failures are only printed; the caller gets no sign that the update did not happen.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Gives no extra page link and hides values.
	 */
	public String buildList(Hashtable hs, String category) {
		return buildList(hs, category, null, null, false);
	}

	public String buildList(Hashtable hs, String category, String page, String link) {
		return buildList(hs, category, page, link, false);
	}

	public String buildList(Hashtable hs, String category, String page, String link, boolean showvalues) {
		StringBuffer sb = new StringBuffer("<ul>");
		
		// Items appear in whatever order the table's keys() enumeration yields.
		Enumeration enKeys = hs.keys();
		while (enKeys.hasMoreElements()) {
			Object key = enKeys.nextElement();
			
			Object value = hs.get(key);
			String keyname = key.toString();
			
			// The SORTORDER entry that handleAction stores is bookkeeping, not an item, so it gets
			// no list entry.
			if ("SORTORDER".equals(keyname)) continue;
			
			sb.append("<li>").append(escapeHtml(keyname));
			
			if (showvalues) sb.append("=").append(escapeHtml(String.valueOf(value)));
			
			// The key is URL-encoded for the query string and the category is HTML-escaped; the
			// <SUB ...> markers are left in the output for later substitution.
			sb.append(" [ <A HREF=\"<SUB URLADD>&page=<SUB page>&category=").append(escapeHtml(category)).append("&action=delete&key=").append(
				URLEncoder.encode(keyname)
			).append("\"><SUB sDelete></a> ]");
			
			// The extra link is added only when a page is given; the page and link text are
			// appended as passed.
			if (page != null)
			sb.append(" [ <A HREF=\"<SUB URLADD>&page=").append(page).append("&category=").append(escapeHtml(category)).append("&key=").append(
				URLEncoder.encode(keyname)
			).append("\">").append(link).append("</a> ]");
			
			sb.append(" <A HREF=\"<SUB URLADD>&page=<SUB page>&category=").append(escapeHtml(category)).append("&action=moveup&key=").append(
				URLEncoder.encode(keyname)
			).append("\"><IMG SRC=\"com/other/up_black.gif\" border=0 align=absbottom></a>");
					
			sb.append(" <A HREF=\"<SUB URLADD>&page=<SUB page>&category=").append(escapeHtml(category)).append("&action=movedown&key=").append(
				URLEncoder.encode(keyname)
			).append("\"><IMG SRC=\"com/other/down_black.gif\" border=0 align=absbottom></a>");
	   }
	   sb.append("</ul>");
	   return sb.toString();
   }

	/**
	 * A null input returns null. The & character is replaced first so the entities added by the
	 * later replacements are not escaped again; for example, "a<b" becomes "a&lt;b".
	 */
	private static String escapeHtml(String s) {
		if (s == null) return null;
		s = StringReplacer.replace(s, "&", "&amp;");
		s = StringReplacer.replace(s, "<", "&lt;");
		s = StringReplacer.replace(s, ">", "&gt;");
		s = StringReplacer.replace(s, "\"", "&quot;");
		return StringReplacer.replace(s, "'", "&#39;");
	}

}

package com.other;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import unnamed.BugTrack;
import unnamed.Connection;
import unnamed.LoginAction;
import unnamed.RequestHandler;
import unnamed.SessionManager;
import unnamed.ZipResources;

/**
 * Central HTTP handling for the application. It builds a Request from the
 * raw incoming data, hands it to the RequestHandler named by the "page"
 * attribute, loads the matching html page and replaces its
 * &lt;SUB key&gt; tags with request attributes or translated strings.
 */
public class HttpHandler {
    public static Hashtable actionCache = new Hashtable();
    public static HttpHandler instance = null;

    private HttpHandler() {
        String defval = "com.other.Default";
        String tmp = BugTrack.getProperties().getProperty("com.other.HttpHandler.default");
        if (tmp != null) {
            defval = tmp;
        }
        defaultPage = defval;
    }

    public static HttpHandler getInstance() {
        if (instance == null) {
            instance = new HttpHandler();
        }
        return instance;
    }

    public static String fixString(String str) {
        // unescape all escaped chars
        int i;
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        for (i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '%' && i + 2 < str.length() && Character.digit(str.charAt(i + 1), 16) >= 0 && Character.digit(str.charAt(i + 2), 16) >= 0) {
                char hex[] = new char[2];
                str.getChars(i + 1, i + 3, hex, 0);
                String s = new String(hex);
                int intval = Integer.valueOf(s, 16).intValue();
                os.write((byte) intval);
                i = i + 2;
            } else if (c == '+') {
                os.write((byte) ' ');
            } else {
                os.write((byte) c);
            }
        }

        return os.toString();
    }

    /**
     * Adds all the fields of the object to the hashtable
     */
    public static void populateObject(Hashtable h, String prefix, Object o) {
        Field fields[] = o.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            try {
                Object x = fields[i].get(o);
                if (x == null) {
                    x = "";
                }
                if (x instanceof Date) {
                    DateFormat df = MainMenu.getShortDateFormat();
                    h.put(prefix + fields[i].getName(), df.format((Date) x));
                } else if (x instanceof Hashtable) {
                    Hashtable tmp = (Hashtable) x;
                    Enumeration keys = tmp.keys();
                    while (keys.hasMoreElements()) {
                        Object key = keys.nextElement();
                        Object obj = tmp.get(key);
                        h.put(prefix + (fields[i].getName()) + key, obj);
                    }
                } else {
                    h.put(prefix + fields[i].getName(), x.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static Request parseQuery(String s) {
        Request req = new Request();
        if (s != null) {
            s = s.trim();
            StringTokenizer st = new StringTokenizer(s, "&?");

            while (st.hasMoreElements()) {
                String tmp = st.nextToken();
                int index = tmp.indexOf('=');
                if (index != -1) {
                    String key = tmp.substring(0, index);
                    String value = tmp.substring(index + 1);
                    key = fixString(key);

                    // repeated keys also collect all their values in a Vector

                    if (req.mCurrent.get(key) != null) {
                        Vector v = (Vector) req.mCurrent.get("INTERNALV:" + key);
                        if (v == null) {
                            v = new Vector();
                            v.addElement(req.mCurrent.get(key));
                        }

                        v.addElement(fixString(value));
                        req.mCurrent.put("INTERNALV:" + key, v);
                    }

                    req.mCurrent.put(key, fixString(value));
                }
            }
            SessionManager.attachSession(req);

        }
        return req;
    }

    public static Request populateRequest(Connection conn) {
        Request req = null;
        String request = conn.buffer.toString(0);
        String queryString = null;
        if (request.regionMatches(true, 0, "GET", 0, 3) || request.regionMatches(true, 0, "HEAD", 0, 4)) {
            if (request.indexOf("\r\n\r\n") <= 0) {
                return null;
            }
            try {
                // the query belongs to the request line only, not to a later header
                int index = request.substring(0, request.indexOf("\r\n")).indexOf('?');
                if (index > 0) {
                    queryString = request.substring(index + 1, request.indexOf(' ', index));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            req = parseQuery(queryString);

        } else if (request.regionMatches(true, 0, "POST", 0, 4)) {
            req = getPostStuff(request);
        }
        return req;
    }

    /**
     * This method takes a string name and checks the cache for a class instance.
     * If an instance is found, it is returned, otherwise one is loaded (and put
     * into the cache)
     *
     * @param className The fully qualified class name of the RequestHandler
     * @return Returns a RequestHandler instance, or null if it could not be loaded.
     */
    public synchronized RequestHandler getAction(String className) {
        RequestHandler retVal = null;
        try {
            if (!actionCache.containsKey(className)) {
                // only handler classes are initialized and instantiated
                Class handlerClass = Class.forName(className, false, HttpHandler.class.getClassLoader());
                if (RequestHandler.class.isAssignableFrom(handlerClass)) {
                    retVal = (RequestHandler) handlerClass.newInstance();
                    actionCache.put(className, retVal);
                }
            }
            // has the class already been loaded ?
            else {
                retVal = (RequestHandler) actionCache.get(className);
            }

        } catch (Exception e) {
            // classes that cannot be loaded yield null
        }
        return retVal;
    }

    /** The page used when a request names none,
     * may be overridden by the com.other.HttpHandler.default property.
     */
    public String defaultPage = "com.other.Default";
    public static String HTTP_OK = "HTTP/1.1 200 OK\r\n";

    /**
     * This method handles the processing of pre-populated Request data.
     * It looks up the handler named by the page attribute of the request
     * (or the default page) and lets it process the request. Without a valid
     * session, requests are redirected to the login page unless forced.
     */
    public void processChain(Request rq) {
        processChain(rq, false);
    }

    public void processChain(Request rq, boolean force) {
        String page = rq.getAttribute("page");

        if (page == null || page.equals("")) {
            page = defaultPage;
            rq.mCurrent.put("page", page);
        }
        RequestHandler rh = getAction(page);
        boolean ok = true;

        if (rh != null) {
            if (rq.getAttribute("VALIDSESSION") == null || rq.getAttribute("VALIDSESSION").length() == 0) {
                if (!(rh instanceof LoginAction) && !force) {
                    ok = false;

                    rq.mLongTerm.put("OLDCURRENT", rq.mCurrent.clone());
                    rq.mCurrent.put("page", "com.other.Default");
                    rq.mCurrent.put("ERROR", "<b>Please Login</b>");
                }
            }
            if (ok) {
                rh.process(rq);
            }
        }
    }

    /**
     * The main entry point into the HTTP handling process.
     *
     *  <li> Building a Request object from the incoming data
     *  <li> Processing it with the handler of the requested page
     *  <li> Loading the html page and substituting its tags
     *
     */
    public String process(Connection conn) {
        Request rq = populateRequest(conn);
        if (rq == null) {
            return null;
        }
        rq.mSent = (Hashtable) rq.mCurrent.clone();
        processChain(rq);
        // raw responses are returned as they are
        if (rq.mCurrent.get("RAW") != null) {
            return (String) rq.mCurrent.get("RAW");
        }


        String page = rq.getAttribute("page");
        String stamp = "" + System.currentTimeMillis();
        rq.mCurrent.put("URL", "/?rand=" + stamp);
        rq.mCurrent.put("SHORTURL", "/");
        rq.mCurrent.put("URLADD", "/?sessionId=" + rq.mSessionId + "&rand=" + stamp);
        rq.mCurrent.put("SESSION", "sessionId=" + rq.mSessionId);
        rq.mCurrent.put("HIDDENVAR", "<input type=hidden name=sessionId value=\"" + rq.mSessionId + "\"><input type=hidden name=rand value=\"" + stamp + "\">");

        StringBuffer sb = new StringBuffer("");
        try {
            page = page.replace('.', '/');
            page += ".html";

            java.io.DataInputStream in;
            if (System.getProperty("jarOverride") != null) {
                in = new DataInputStream(new java.io.FileInputStream(page));
            } else {
                in = new DataInputStream(ZipResources.getInstance("").openStream(page));
            }

            String tmp;
            while ((tmp = in.readLine()) != null) {
                sb.append(tmp + "\n");
            }
            in.close();
        } catch (Exception e) {

            System.out.println("maybe page ?? - " + page);
            e.printStackTrace();
            return "HTTP/1.1 404\r\nContent-Type: text/html\r\n\r\nCould not find page...<br>";
        }

        Hashtable common = ConfigInfo.getInstance().getHashtable(ConfigInfo.STRINGS);
        page = subst(sb.toString(), rq, common);
        SessionManager.touchSession(rq);
        return page;
    }

    public static String subst(String s, Request rq, Hashtable h) {
        return subst(s, rq, h, 0);
    }

    /** Values are expanded again, at most MAXDEPTH times, so a value naming its own tag ends. */
    private static final int MAXDEPTH = 20;

    private static String subst(String s, Request rq, Hashtable h, int depth) {
        int index = 0;
        StringBuffer sb = new StringBuffer("");
        int ind = 0;
        boolean replaced = false;

        while ((index = s.indexOf("<SUB ", ind)) >= 0) {
            replaced = true;
            int end = s.indexOf(">", index);
            String key = s.substring(index + 5, end);
            sb.append(s.substring(ind, index));
            String value = null;
            if (rq != null) {
                value = rq.getAttribute(key);
                // a value as the client sent it is shown as text, never as markup or tags
                if (rq.mSent != null && value.equals(rq.mSent.get(key))) {
                    value = MainMenu.escapeHtml(value);
                }
            }
            if (value == null || value.length() == 0) {
                if (h.get(key) != null) {
                    value = (String) h.get(key);
                } else if (key.indexOf("s") == 0) {
                    // no translation for this string key
                }

            }
            if (key.compareTo("NL") == 0) {
                value = "\n";
            }
            if (value != null) {
                sb.append(value);
            }
            ind = end + 1;
        }
        sb.append(s.substring(ind));
        if (replaced && depth < MAXDEPTH) {
            return subst(sb.toString(), rq, h, depth + 1);
        } else {
            return sb.toString();
        }
    }

    private static String findHeaderValue(String header, String name) {
        int index = header.toLowerCase().indexOf(name);
        if (index < 0) {
            return null;
        }
        int align = name.length() + 2;
        int nextIndex = header.indexOf("\r\n", index);
        String result = null;
        if (nextIndex == -1) {
            result = header.substring(index + align);
        } else {
            result = header.substring(index + align, nextIndex);
        }
        return result;
    }

    private static void parsePart(String part, Request rq) {
        // split part in header and body
        int index = 0;
        index = part.indexOf("\r\n\r\n");
        String name = "unknown";
        String filename = null;
        String ctype = null;
        if (index >= 0) {
            String header = part.substring(0, index + 1);
            String body = part.substring(index + 4);

            StringTokenizer st = new StringTokenizer(header, ";\r\n", false);

            while (st.hasMoreTokens()) {
                String tok = st.nextToken();
                if (tok.indexOf("filename=\"") >= 0) {
                    filename = tok.substring(tok.indexOf("filename=\"") + 10, tok.length() - 1);
                    continue;
                } else if (tok.indexOf("name=\"") >= 0 && name.equals("unknown")) {
                    //only accept the first name in this part, later entries
                    // are ignored
                    name = tok.substring(tok.indexOf("name=\"") + 6, tok.length() - 1);
                    continue;
                } else if (tok.indexOf("Content-Type:") >= 0) {
                    ctype = tok.substring(tok.indexOf("Content-Type: ") + 14, tok.length());
                    continue;
                }

            }
            rq.mCurrent.put(name, body);

            if (ctype != null) {
                rq.mCurrent.put(name + "ContentType", ctype);
            }

            if (filename != null) {
                rq.mCurrent.put(name + "Filename", filename);
            }
        }
    }

    public static Request getPostStuff(String s) {
        // try to extract form fields and values

        int i = -1;
        if ((i = s.indexOf("\r\n\r\n")) > 0) {
            int contentlen = -1;
            String header = s.substring(0, i);
            String length = findHeaderValue(header, "content-length");
            if (length != null) {
                contentlen = Integer.parseInt(length);
            }
            String body = s.substring(i + 4);

            if (body.length() >= contentlen) {
                String ctype = findHeaderValue(header, "content-type");
                if (ctype != null && ctype.toLowerCase().indexOf("multipart") >= 0) {
                    // multipart body, parse each part separately
                    Request rq = new Request();
                    int index = 0;
                    int startIndex = 0;
                    int bindex = ctype.toLowerCase().lastIndexOf("boundary=");
                    if (bindex > 0) {
                        String boundary = ctype.substring(bindex + 9);
                        do {
                            // a part starts right after its boundary
                            startIndex = body.indexOf(boundary, index) + boundary.length();
                            index = body.indexOf(boundary, startIndex);
                            if (index >= 0) {
                                // backup to \r\n and get body part
                                index = body.lastIndexOf("\r\n", index);
                                parsePart(body.substring(startIndex, index), rq);
                            }
                        } while (index++ >= 0);
                    }
                    SessionManager.attachSession(rq);
                    return rq;
                } else {
                    return parseQuery(body);
                }
            }

        }
        return null;
    }

}

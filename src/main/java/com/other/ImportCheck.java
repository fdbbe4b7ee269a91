package com.other;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.RequestHandler;

public class ImportCheck implements RequestHandler {

    public Vector rows;
    public Vector fieldNames;
    public int lineCount;
    public int columnCount;
    public int firstRowColumnCount;
    public StringBuffer report;
    public StringBuffer errors;

    public void parseFile(String filename) {

        try {
            File f = new File(filename);
            BufferedReader reader = new BufferedReader(new FileReader(f));

            lineCount = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                lineCount++;
                columnCount = 0;
                Vector col = new Vector();
                int state = 0;
                int i = 0;
                String buffer = "";

                while (i < line.length()) {

                    char ch = line.charAt(i);
                    switch (state) {
                        case 0:
                            //**initial state
                            if (ch == '"') {
                                //if we have a " then we advance to reading a quoted column
                                state = 2;
                            } else if (ch == ',') {
                                //we have a non quoted, empty column
                                state = 0;
                                //so store the buffer, and reset it
                                col.addElement(buffer);
                                buffer = "";
                                columnCount++;
                            } else {
                                //if we have something else, then we advance to the reading non quoted column state and add the else
                                //to the buffer
                                state = 1;
                                buffer = buffer + "" + ch;
                            }
                            break;

                        case 1:
                            //**read a non quoted column
                            if (ch == ',') {
                                //finish the column and advance to the initial state

                                state = 0;
                                col.addElement(buffer);
                                buffer = "";
                                columnCount++;
                            } //else add to buffer and remain in the non quoted column reading state
                            else {
                                buffer = buffer + "" + ch;
                            }
                            break;
                        case 2:
                            //**read a quoted column
                            //if " is reached then it's not yet clear if it is followed by another " or not
                            if (ch == '"') {
                                //look at the next char
                                if ((line.length() - 1) > i && line.charAt(i + 1) == '"') {
                                    //we have 2 in a row, add one " and skip the second, continue with quoted mode
                                    buffer = buffer + "" + ch;
                                    i = i + 1;

                                } else {
                                    //so we end the quoted part and continue as a non quoted column
                                    state = 1;
                                }
                            } else {
                                //every other char just gets added to the buffer and we remain in the quoted mode
                                buffer = buffer + "" + ch;
                            }
                            break;
                        default:
                            System.out.println("should not be here");
                    }
                    //now the state machine is finished with one char, lets advance to the
                    //next
                    i++;

                    //we are at the end of the line, so -
                    if (i == line.length()) {
                        if (state == 2) {
                            //we are in quoted mode, lets look for another line
                            line = reader.readLine();
                            if (line != null) {
                                //we found a new line, so just add a \r\n to the buffer
                                //(thats the value of the quoted cell) and continue at the
                                //start of this new line
                                buffer = buffer + "\r\n";
                                i = 0;
                            } else {
                                //unterminated quoted column at the end of the file
                                reader.close();
                                return;
                            }
                        }
                    }
                }
                if (state == 1 || (state == 0 && line.length() > 0)) {
                    //store the last column of the line, an empty one after a final comma
                    col.addElement(buffer);
                    columnCount++;
                }

                rows.addElement(col);
                if (rows.size() == 1) {
                    firstRowColumnCount = columnCount;
                }

            }

            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            errors.append(MainMenu.escapeHtml(e.toString()) + "<BR>\n");
        }
    }

    public void buildReport() {

        Hashtable strings = ConfigInfo.getInstance().getHashtable(ConfigInfo.STRINGS);
        fieldNames = new Vector();
        Vector row = (Vector) rows.elementAt(0);
        report.append("Main titles : <select name=comment>\n");
        for (Enumeration titles = MainMenu.mTitleTable.elements(); titles.hasMoreElements();) {

            String s = HttpHandler.subst((String) titles.nextElement(), null, strings);
            fieldNames.addElement(s);
            if (row.contains(s)) {
                report.append("<option>" + s + "  [<SUB sFOUND>]\n");
            } else {
                report.append("<option>" + s + "  [<SUB sIGNORED>]\n");
            }
        }
        report.append("</select><BR>\n");
        report.append("Custom Fields : <select name=comment>\n");

        ConfigInfo.getInstance().getHashtable(ConfigInfo.FIELDS);
        for (Enumeration userFields = BugManager.getFieldTable().elements(); userFields.hasMoreElements();) {

            UserField uf = (UserField) userFields.nextElement();
            fieldNames.addElement(uf.mName);
            if (row.contains(uf.mName)) {
                report.append("<option>" + uf.mName + "  [<SUB sFOUND>]\n");
            } else {
                report.append("<option>" + uf.mName + "  [<SUB sIGNORED>]\n");
            }
        }
        report.append("</select><BR>\n");

        //always prepare translation for description field
        String description = HttpHandler.subst("<SUB sDescription>", null, strings);
        fieldNames.addElement(description);

        report.append("Description field : <select name=comment>\n");

        if (row.contains(description)) {
            report.append("<option>" + description + " - [<SUB sFOUND>]\n");
        } else {
            report.append("<option>" + description + "  [<SUB sIGNORED>]\n");
        }
        report.append("</select><BR>\n");
    }

    public void reportSkippedColumns() {
        // warn about every column title of the first row that matches no known field
        Vector row = (Vector) rows.elementAt(0);
        for (int i = 0; i < row.size(); i++) {
            String value = (String) row.elementAt(i);
            if (!fieldNames.contains(value)) {
                errors.append("<SUB sConfirmWARNING>: [ " + MainMenu.escapeHtml(value) + " ] " +
                        "<SUB sColumnSkipped><BR>\n");

            }
        }
    }

    //**MAIN METHOD **
    public void process(Request request) {
        //check that user has valid privileges

        if (request.mLongTerm.get("ADMIN") == null) {
            request.mCurrent.put("page", "com.other.error");
            request.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
            return;
        }

        rows = new Vector();
        report = new StringBuffer("");
        errors = new StringBuffer("");

        String filename = (String) request.mCurrent.get("filename");

        //1. read all rows of the file, the first row holds the column titles
        parseFile(filename);
        if (rows.size() == 0) {
            request.mCurrent.put("checkString", "<SUB sErrorsFollow> : <BR>\n" + errors);
            return;
        }

        buildReport();
        reportSkippedColumns();

        if (errors.length() > 0) {
            errors.insert(0, "<SUB sErrorsFollow> : <BR>\n");
            report.append(errors);

        }

        //2. Now we are done, build the header info (lines)
        report.insert(0, "<SUB sConfirmLines> [" + lineCount + "] , <SUB sConfirmFields> [" + firstRowColumnCount + "]<BR>\n");
        report.insert(0, "ReadImportFile --> " + MainMenu.escapeHtml(filename) + "<BR>\n");

        request.mCurrent.put("checkString", report.toString());

    }
}

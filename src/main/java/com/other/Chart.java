/*
 * Draws a bug-count chart as a GIF for a request whose action is drawImage. The chart type, one or
 * two field ids and a set definition come from the request's long-term store. The code fetches the
 * bug list, counts bugs per category of the primary field and, when a secondary field is chosen,
 * per series too. It turns those counts into ChartBuilder parameters, paints the chart onto a
 * shared off-screen image and encodes it. It stores an HTTP response with a GIF header under RAW
 * in the request's current map. A static color index rotates across every call, so slice and
 * series colors shift from one chart to the next.
 */
package com.other;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import unnamed.SetDefinition;
import unnamed.ChartBuilder;
import unnamed.ChartCanvas;
import unnamed.RequestHandler;
import unnamed.ImageEncoder;

public class Chart implements RequestHandler {
    public static String drawAction = "drawImage";

    /**
     * Shared by every call and instance; each use pre-increments it and takes it modulo
     * colors.length. Example: 11 becomes 12, and 12 % 12 = 0 gives CYAN.
     */
    public static int colorIndex = 0;
    /**
     * Style strings handed to ChartBuilder as they are, either color names or hex values, picked
     * in turn through colorIndex.
     */
    public static String[] colors = {"CYAN", "RED", "BLUE", "GREEN", "YELLOW", "MAGENTA", "ORANGE", "0xB00000", "0xB0B0F0", "0xB000B0", "0x00B000", "0xFF8040"};
    /**
     * Indexed by Date.getMonth(), which runs from 0 for January to 11 for December, so a March
     * date maps to index 2 and the label "March".
     */
    public static String[] monthNames = {"Jan.", "Feb.", "March", "April", "May", "June", "July", "Aug.", "Sept.", "Oct.", "Nov.", "Dec."};

    //chart type names
    public static String stackChartType = "Stack Chart";
    /**
     * Each type name is compared with the ChartType string stored for the request, so these texts
     * must match that stored value exactly.
     */
    public static String stack3DChartType = "3D Stack Chart";
    public static String pieChartType = "Pie Chart";
    public static String pie3DChartType = "3D Pie Chart";
    public static String barChartType = "Bar Chart";
    public static String lineChartType = "Line Chart";
    public static String bar3DChartType = "3D Bar Chart";
    public static String line3DChartType = "3D Line Chart";
    public static String columnChartType = "Column Chart";
    public static String column3DChartType = "3D Column Chart";

    /**
     * Only the two-dimensional names, while allChartTypes below holds all ten names, including the
     * 3D forms.
     */
    public static String[] twoDimensionTypes = {stackChartType, pieChartType, barChartType, lineChartType, columnChartType};
    public static String[] allChartTypes = {stackChartType, stack3DChartType, pieChartType, pie3DChartType, barChartType, bar3DChartType, lineChartType, line3DChartType, columnChartType, column3DChartType};
    /**
     * A 500x500 off-screen image created on the first draw and then reused by every later request,
     * so each chart is painted over the previous one.
     */
    public static Image chartImage = null;

    public Chart() {
    }

    /**
     * Does nothing unless the action attribute equals drawAction. An InternalError raised while
     * drawing sends the request to the error page. Any other exception inside the inner block is
     * printed and the method returns without setting RAW.
     */
    public void process(Request r) {
        try {
            String action = r.getAttribute("action");
            if (drawAction.equals(action)) {
                // An id of 0 for the second selection means no secondary field. The code then
                // makes a one-series chart instead of one series per secondary value.
                Integer select1 = (Integer) r.mLongTerm.get("ChartSelect1");
                Integer select2 = (Integer) r.mLongTerm.get("ChartSelect2");
                Field select1Field = null;
                Field select2Field = null;

                // Ids with no entry in the field table leave the Field null. Such ids are then
                // read as user fields at index id - 100.
                select1Field = (Field) MainMenu.mFieldTable.get(select1);
                if (select2.intValue() != 0) {
                    select2Field = (Field) MainMenu.mFieldTable.get(select2);
                }

                String filterBy = stackChartType;
                String type = (String) r.mLongTerm.get("ChartType");

                StringBuffer response = new StringBuffer("");
                // The status line and Content-Type header go ahead of the image bytes, because the
                // whole response is stored as one string under RAW.
                response.append("HTTP/1.1 200\r\nContent-Type: image/gif\r\n\r\n");
                ImageEncoder imgEnc;

                try {
                    // Component.createImage returns null while the component is not displayable,
                    // so the frame is shown first. It is disposed only after both images exist.
                    if (chartImage == null) {
                        Frame frame = new Frame();
                        frame.setSize(200, 200);
                        frame.setVisible(true);
                        ChartCanvas.bufferImage = frame.createImage(500, 500);
                        chartImage = frame.createImage(500, 500);
                        frame.dispose();
                    }

                    Graphics gc = chartImage.getGraphics();
                    gc.setColor(Color.blue);
                    // Blue background; the chart canvas is painted over it through g below.
                    gc.fillRect(10, 10, chartImage.getWidth(null) - 10, chartImage.getHeight(null) - 10);

                    Graphics g = chartImage.getGraphics();
                    ChartBuilder cb = new ChartBuilder(null);

                    DropdownHashtable category = new DropdownHashtable();
                    DropdownHashtable categoryName = new DropdownHashtable();

                    // The bug list is built from a copy of the stored set definition whose primary
                    // sort field is set to the first selection; the stored one is left as it is.
                    SetDefinition storedSet = (SetDefinition) r.mLongTerm.get("SetDefinition");
                    //generate bug list using a copy of the user set definition.
                    SetDefinition chartSet = (SetDefinition) storedSet.clone();
                    //set primary field
                    chartSet.sortOrder.setSortKey(select1.intValue());

                    Enumeration e = BugManager.getBugList(chartSet, r).elements();

                    //if field is one of the following, group by month
                    Field priority = (Field) MainMenu.mFieldTable.get(MainMenu.PRIORITY);
                    Field defectLastDateField = (Field) MainMenu.mFieldTable.get(MainMenu.MODIFIEDDATE);
                    Field defectEntryDateField = (Field) MainMenu.mFieldTable.get(MainMenu.ENTEREDDATE);
                    Field defectRequestedDueDateField = (Field) MainMenu.mFieldTable.get(MainMenu.REQUESTEDDUEDATE);
                    Field defectActualCompletionDateField = (Field) MainMenu.mFieldTable.get(MainMenu.ACTUALCOMPLETIONDATE);

                    // Keyed by the string form of a priority value; that is why the lookups below
                    // append "" to the value read from the field.
                    Hashtable priorities = ConfigInfo.getInstance().getHashtable(ConfigInfo.PRIORITY);

                    boolean isDate1 = false;
                    boolean isDate2 = false;

                    // For a date primary field, all twelve months start at count 0. Months with no
                    // bugs then still appear in bar, column, line and stack charts, and pie charts
                    // skip them because their count stays 0.
                    if (select1Field != null) {
                        if (select1Field.equals(defectLastDateField) ||
                                select1Field.equals(defectRequestedDueDateField) ||
                                select1Field.equals(defectActualCompletionDateField) ||
                                select1Field.equals(defectEntryDateField)) {
                            category = initMonthCounts(category);
                            isDate1 = true;
                        }
                    }

                    // For a date secondary field, each month gets an empty series table in
                    // advance. Every month then becomes a series, even one with no bugs, and its
                    // data is all zeros.
                    if (select2Field != null) {
                        if (select2Field.equals(defectLastDateField) ||
                                select2Field.equals(defectRequestedDueDateField) ||
                                select2Field.equals(defectActualCompletionDateField) ||
                                select2Field.equals(defectEntryDateField)) {
                            categoryName = initMonthTables(categoryName);
                            isDate2 = true;
                        }
                    }

                    //keeps track of the labels
                    StringBuffer keys = new StringBuffer();

                    String primaryField = null;
                    String secondaryField = null;
                    Object primaryValue = null;
                    Object secondaryValue = null;
                    // Largest per-category count seen in the loop. Because every bug with a
                    // non-None category adds one to its category, this is the highest category
                    // total across all series. Example: counts A=3, B=5 give max 5.
                    int max = 0;
                    while (e.hasMoreElements()) {
                        BugStruct bug = (BugStruct) e.nextElement();
                        // With no Field for the primary id, the value comes from user field
                        // select1 - 100. Example: id 103 reads user field 3. The axis title is
                        // taken from that field's mName on the first bug only.
                        if (select1Field == null) {
                            primaryValue = bug.getUserField(select1.intValue() - 100);
                            if (primaryField == null) {
                                primaryField = BugManager.getField(select1.intValue() - 100).mName;
                            }
                        } else if (select1Field.equals(priority)) {
                            //if it's priority look up its name
                            primaryValue = priorities.get(select1Field.get(bug) + "");
                        } else {
                            // Reflective read of the chosen field from the bug object.
                            primaryValue = select1Field.get(bug);
                        }

                        String catString;
                        // A null value, which includes a priority key with no entry in the table,
                        // falls into "None". That category is never counted, so those bugs are
                        // left out of the chart.
                        if (primaryValue == null) {
                            catString = "None";
                        } else {
                            if (isDate1) {
                                //need to display by month rather than by date
                                Date date = (Date) primaryValue;
                                catString = monthNames[date.getMonth()];
                            } else {
                                catString = primaryValue.toString();
                            }
                        }

                        // First sight of a category stores 1 and raises max to at least 1. Later
                        // sights store the old count plus one and update max when the new count is
                        // larger.
                        Integer defectCount = (Integer) category.get(catString);
                        if (defectCount == null) {
                            if (catString.equals("None") == false) {
                                category.put(catString, new Integer(1));
                                if (max < 1) {
                                    max = 1;
                                }
                                if (keys.toString().equals("") == false) {
                                    keys.append("|");
                                }
                                keys.append(catString);
                            }
                        } else {
                            if (catString.equals("None") == false) {
                                category.put(catString, new Integer(defectCount.intValue() + 1));
                                if (defectCount.intValue() + 1 > max) {
                                    max = defectCount.intValue() + 1;
                                }
                            }
                        }

                        // Pie charts use only the primary counts, so the secondary grouping is
                        // skipped for each bug.
                        if (pieChartType.equals(type) || pie3DChartType.equals(type)) {
                            continue;
                        }

                        // The secondary value is resolved the same way as the primary: user field
                        // id - 100, priority name lookup, or a reflective field read, with null
                        // becoming "None".
                        if (select2.intValue() != 0) {
                            if (select2Field == null) {
                                secondaryValue = bug.getUserField(select2.intValue() - 100);
                                if (secondaryField == null) {
                                    secondaryField = BugManager.getField(select2.intValue() - 100).mName;
                                }
                            } else if (select2Field.equals(priority)) {
                                //if it's priority look up its name
                                secondaryValue = priorities.get(select2Field.get(bug) + "");
                            } else {
                                secondaryValue = select2Field.get(bug);
                            }
                            String nameString;
                            if (secondaryValue == null) {
                                nameString = "None";
                            } else {
                                if (isDate2) {
                                    //need to display by month rather than by date
                                    Date date = (Date) secondaryValue;
                                    nameString = monthNames[date.getMonth()];
                                } else {
                                    nameString = secondaryValue.toString();
                                }
                            }

                            //add if not there;
                            DropdownHashtable seriesCounts = (DropdownHashtable) categoryName.get(nameString);
                            if (seriesCounts != null) {
                                Integer count = (Integer) seriesCounts.get(catString);
                                if (count == null) {
                                    if (catString.equals("None") == false) {
                                        seriesCounts.put(catString, new Integer(1));
                                    }
                                } else {
                                    if (catString.equals("None") == false) {
                                        seriesCounts.put(catString, new Integer(count.intValue() + 1));
                                    }
                                }
                            } else {
                                // A series is created only for a secondary value other than
                                // "None". It starts with count 1 for this bug's category, so bugs
                                // with no secondary value are in no series.
                                if (nameString.equals("None") == false) {
                                    Hashtable newSeries = new DropdownHashtable();
                                    newSeries.put(catString, new Integer(1));
                                    categoryName.put(nameString, newSeries);
                                }
                            }
                        }
                    }

                    if (isDate1) {
                        // Puts each month name back with the count it already holds, so the month
                        // counts stay as they are.
                        category = copyMonthKeys(category);
                    }

                    setDefaultOptions(cb);
                    Hashtable strings = ConfigInfo.getInstance().getHashtable(ConfigInfo.STRINGS);

                    // Field titles come from the title table with string substitution applied.
                    // User fields keep the mName found in the loop. When there are no bugs, that
                    // mName stays null.
                    if (select1Field != null) {
                        primaryField = HttpHandler.subst((String) MainMenu.mTitleTable.get(select1), null, strings);
                    }
                    if (select2Field != null) {
                        secondaryField = HttpHandler.subst((String) MainMenu.mTitleTable.get(select2), null, strings);
                    }


                    // Pie charts have one series whose data holds one value per non-zero category.
                    // The n-th non-zero category becomes PIE_NAME_n, numbered from 1, in the same
                    // order as its value.
                    if (pieChartType.equals(type) || pie3DChartType.equals(type)) {
                        if (select1Field != null) {
                            cb.setParameter("TITLECHART", primaryField);
                        }

                        StringBuffer values = new StringBuffer();
                        int index = 0;
                        cb.setParameter("SERIE_1", "Pie");
                        cb.setParameter("SERIE_TYPE_1", "PIE");
                        cb.setParameter("PIE_LABEL_FORMAT", "#VALUE# (#PERCENTAGE#)");
                        cb.setParameter("SERIE_FONT_1", "ARIAL|BOLD|12");
                        cb.setParameter("PIECHART_RADIUS", "0.7");
                        cb.setParameter("LEFT_MARGIN", "0.02");

                        for (Enumeration f = category.keys(); f.hasMoreElements(); ) {
                            String label = (String) f.nextElement();
                            Integer count = (Integer) category.get(label);

                            // Zero counts, which only the pre-filled months can have, get no slice
                            // and no name. index therefore counts only real slices.
                            if (count.intValue() != 0) {
                                if (index > 0) {
                                    values.append("|");
                                }
                                values.append(count);
                                index++;
                                cb.setParameter("PIE_NAME_" + index, label);
                                // Each slice takes the next color in the shared rotation.
                                cb.setParameter("PIE_STYLE_" + index, colors[++colorIndex % colors.length]);
                            }
                        }

                        cb.setParameter("SERIE_DATA_1", values.toString());

                        if (pie3DChartType.equals(type)) {
                            cb.setParameter("PIECHART_3D", "true");
                        }
                    } else {    //bar, column, line or stack charts
                        // With no secondary field, one series named Data holds the primary counts.
                        // The legend is switched off here after setDefaultOptions had turned it
                        // on.
                        if (select2.intValue() == 0) {
                            cb.setParameter("LEGEND", "false");
                            if (select1Field != null) {
                                cb.setParameter("TITLECHART", primaryField);
                            }

                            // Bar charts lay categories along the Y axis and counts along X.
                            // Column, line and stack charts do the reverse, which is why label,
                            // scale and tick settings swap on this test below.
                            if (barChartType.equals(type) || bar3DChartType.equals(type)) {
                                cb.setParameter("XLABEL", "Bug Count");
                            } else {
                                cb.setParameter("YLABEL", "Bug Count");
                                cb.setParameter("XLABEL", primaryField);
                            }

                            if (lineChartType.equals(type) || line3DChartType.equals(type)) {
                                cb.setParameter("XAXIS_GRID", "0.2|LIGHTGRAY|DASHED");
                                cb.setParameter("XAXIS_TICKATBASE", "true");
                            }

                            if (barChartType.equals(type) || bar3DChartType.equals(type)) {
                                cb.setParameter("XAXIS_GRID", "0.2|LIGHTGRAY|LINE");
                            } else {
                                cb.setParameter("YAXIS_GRID", "0.2|LIGHTGRAY|LINE");
                            }

                            StringBuffer values = new StringBuffer();
                            StringBuffer labels = new StringBuffer();
                            int index = 0;
                            // Labels and values are built from the same key enumeration, so the
                            // n-th label and the n-th value refer to the same category.
                            for (Enumeration f = category.keys(); f.hasMoreElements(); ) {
                                String label = (String) f.nextElement();
                                labels.append(label);

                                index++;

                                if (f.hasMoreElements()) {
                                    // For charts other than bar, a break follows the 1st, 3rd, 5th
                                    // and later odd labels. It is written as the two characters
                                    // backslash and n, so neighbouring labels alternate between
                                    // two lines. Example: A, B, C, D become "A|\nB|C|\nD".
                                    if (((index + 1) % 2 == 0) && ((barChartType.equals(type) || bar3DChartType.equals(type)) == false)) {
                                        labels.append("|\\n");
                                    } else {
                                        labels.append("|");
                                    }
                                }

                                // Any category with no count is written as 0, so the value list
                                // stays aligned with the labels.
                                Integer count = (Integer) category.get(label);
                                if (count != null) {
                                    values.append(count);
                                    if (count.intValue() > max) {
                                        max = count.intValue();
                                    }
                                } else {
                                    values.append("0");
                                }
                                if (f.hasMoreElements()) {
                                    values.append("|");
                                }
                            }

                            cb.setParameter("SERIE_1", "Data");
                            cb.setParameter("SERIE_DATA_1", values.toString());
                            // Series 1 gets the styling for the chosen type; for stack and bar
                            // types this also sets the once-only options tied to series 1.
                            configureSeries(1, cb, type);

                            if (barChartType.equals(type) | bar3DChartType.equals(type)) {

                                cb.setParameter("YAXIS_LABELS", labels.toString());

                                cb.setParameter("YSCALE_MIN", "0");
                                // The category axis is scaled to the number of categories.
                                // Example: 4 categories give a Y range of 0 to 4 on bar charts,
                                // and an X range of 0 to "4.5" on other types so the last point is
                                // not drawn on the edge.
                                cb.setParameter("YSCALE_MAX", index + "");
                                cb.setParameter("XSCALE_MIN", "0");
                            } else {
                                cb.setParameter("XAXIS_LABELS", labels.toString());

                                cb.setParameter("XSCALE_MIN", "0");
                                cb.setParameter("XSCALE_MAX", (index + 0.5) + "");
                                cb.setParameter("YSCALE_MIN", "0");
                            }

                            if (barChartType.equals(type) || bar3DChartType.equals(type)) {
                                cb.setParameter("BIG_TICK_INTERVALY", "1");
                                cb.setParameter("BIG_TICK_INTERVALX", "5");

                                // The count axis runs up to the largest category count.
                                cb.setParameter("XSCALE_MAX", max + "");
                            } else {
                                cb.setParameter("BIG_TICK_INTERVALX", "1");
                                cb.setParameter("BIG_TICK_INTERVALY", "5");

                                cb.setParameter("YSCALE_MAX", max + "");
                            }

                        } else {
                            // When both selections are the same field, only the primary title is
                            // shown.
                            if (select1.equals(select2)) {
                                cb.setParameter("TITLECHART", primaryField);
                            } else {
                                cb.setParameter("TITLECHART", primaryField + " vs. " + secondaryField);
                            }
                            if (barChartType.equals(type) || bar3DChartType.equals(type)) {
                                cb.setParameter("XLABEL", "Bug Count");
                            } else {
                                cb.setParameter("YLABEL", "Bug Count");
                                cb.setParameter("XLABEL", primaryField);
                            }
                            if (lineChartType.equals(type) || line3DChartType.equals(type)) {
                                cb.setParameter("XAXIS_GRID", "0.2|LIGHTGRAY|DASHED");
                                cb.setParameter("XAXIS_TICKATBASE", "true");
                            }
                            if (barChartType.equals(type) || bar3DChartType.equals(type)) {
                                cb.setParameter("XAXIS_GRID", "0.2|LIGHTGRAY|LINE");
                            } else {
                                cb.setParameter("YAXIS_GRID", "0.2|LIGHTGRAY|LINE");
                            }

                            StringBuffer labels = new StringBuffer();
                            int index = 0;
                            // The category labels are built exactly as in the one-series case.
                            // Each series below walks category.keys() again, so its values line up
                            // with these labels.
                            for (Enumeration f = category.keys(); f.hasMoreElements();) {
                                String label = (String) f.nextElement();
                                labels.append(label);
                                index++;
                                if (f.hasMoreElements()) {
                                    if (((index + 1) % 2 == 0) && ((barChartType.equals(type) || bar3DChartType.equals(type)) == false)) {
                                        labels.append("|\\n");
                                    } else {
                                        labels.append("|");
                                    }
                                }
                            }

                            if (barChartType.equals(type) | bar3DChartType.equals(type)) {
                                cb.setParameter("YAXIS_LABELS", labels.toString());

                                cb.setParameter("YSCALE_MIN", "0");
                                cb.setParameter("YSCALE_MAX", index + "");
                                cb.setParameter("XSCALE_MIN", "0");
                            } else {
                                cb.setParameter("XAXIS_LABELS", labels.toString());

                                cb.setParameter("XSCALE_MIN", "0");
                                cb.setParameter("XSCALE_MAX", (index + 0.5) + "");
                                cb.setParameter("YSCALE_MIN", "0");
                            }

                            StringBuffer values = new StringBuffer();
                            // Series are numbered from 1 so they match SERIE_n, SERIE_DATA_n and
                            // the configureSeries calls. seriesMax tracks the largest single cell
                            // across all series.
                            index = 1;
                            int seriesMax = 0;
                            for (Enumeration f = categoryName.keys(); f.hasMoreElements();) {
                                String seriesName = (String) f.nextElement();
                                Hashtable seriesCounts = (Hashtable) categoryName.get(seriesName);

                                for (Enumeration categories = category.keys(); categories.hasMoreElements();) {
                                    // A category this series never saw is written as 0, so every
                                    // series holds one value per label.
                                    Integer count = (Integer) seriesCounts.get(categories.nextElement());
                                    if (count != null) {
                                        values.append(count);
                                        if (count.intValue() > seriesMax) {
                                            seriesMax = count.intValue();
                                        }
                                    } else {
                                        values.append("0");
                                    }
                                    if (categories.hasMoreElements()) {
                                        values.append("|");
                                    }
                                }
                                cb.setParameter("SERIE_" + index, seriesName);
                                cb.setParameter("SERIE_DATA_" + index, values.toString());
                                configureSeries(index, cb, type);
                                index++;

                                // Each series starts a fresh buffer for its own pipe-separated
                                // values.
                                values = new StringBuffer();
                            }

                            if (barChartType.equals(type) || bar3DChartType.equals(type)) {
                                cb.setParameter("BIG_TICK_INTERVALY", "1");
                                cb.setParameter("BIG_TICK_INTERVALX", "5");

                                // Bars of different series are not stacked in bar charts, so the
                                // count axis is sized to the largest single cell.
                                cb.setParameter("XSCALE_MAX", seriesMax + "");
                            } else {
                                cb.setParameter("BIG_TICK_INTERVALX", "1");
                                cb.setParameter("BIG_TICK_INTERVALY", "5");
                                if (stackChartType.equals(type) || stack3DChartType.equals(type)) {
                                    //stacked bars reach the highest total per category
                                    cb.setParameter("YSCALE_MAX", max + "");
                                } else {
                                    // Column and line series stand side by side or overlap, so the
                                    // largest single cell is enough. Example: cells A=(2,3),
                                    // B=(1,1) give seriesMax 3 but max 5.
                                    cb.setParameter("YSCALE_MAX", seriesMax + "");
                                }
                            }
                        }
                    }

                    // The canvas is sized to match the 500x500 shared image before it paints into
                    // it.
                    ChartCanvas cc = cb.buildChart(false, false);
                    cc.setSize(500, 500);
                    cc.paint(g);

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // The encoder reads the painted shared image and writes its bytes into bos.
                    imgEnc = new ImageEncoder(chartImage, bos);
                    imgEnc.encode();

                    // ByteArrayOutputStream.toString(int) makes each byte a char in the range 0 to
                    // 255, so the image bytes carry over one to one into the string that follows
                    // the header.
                    response.append(bos.toString(0));
                    r.mCurrent.put("RAW", response.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    r.mCurrent.put("page", "com.other.Error");
                    r.mCurrent.put("errorMessage", "Error: the chart could not be drawn.  Please review logs.");
                    return;
                }
            }
        } catch (InternalError e) {
            e.printStackTrace();
            // Points the request at the error page with a message. This is for InternalError;
            // other failures while drawing do the same in the inner catch.
            r.mCurrent.put("page", "com.other.Error");
            r.mCurrent.put("errorMessage",
                    "Internal Error: Charting functionality not available.  Please review logs or contact technical support.");
        }
    }

    /**
     * Settings shared by every chart type: legend on, white chart and legend fills, thin black
     * borders. It is called before the type-specific settings.
     */
    private void setDefaultOptions(ChartBuilder cb) {
        cb.setParameter("LEGEND", "TRUE");
        cb.setParameter("CHART_FILL", "WHITE");
        cb.setParameter("CHART_BORDER", "0.2|BLACK|LINE");

        cb.setParameter("LEGEND_BORDER", "0.2|BLACK|LINE");
        cb.setParameter("LEGEND_FILL", "WHITE");
    }

    /**
     * Sets the styling for series i according to the chart type. At most one type branch matches a
     * given type string. Each matching branch advances the shared colorIndex. Options for the
     * whole chart, such as cumulative stacking, horizontal bars or the line axis tick, are set
     * only when i is 1. Every series gets the 8-point Arial font, whatever the type.
     */
    private void configureSeries(int i, ChartBuilder cb, String type) {
        if (stackChartType.equals(type)) {
            cb.setParameter("SERIE_BORDER_TYPE_" + i, "RAISED");
            cb.setParameter("SERIE_TYPE_" + i, "BAR");
            cb.setParameter("SERIE_STYLE_" + i, colors[++colorIndex % colors.length]);

            if (i == 1) {
                // Cumulative stacking is what turns the stack types into stacked bars.
                cb.setParameter("BARCHART_CUMULATIVE", "true");
            }
        }
        if (stack3DChartType.equals(type)) {
            cb.setParameter("SERIE_STYLE_" + i, colors[++colorIndex % colors.length]);
            cb.setParameter("SERIE_TYPE_" + i, "BAR3D");

            if (i == 1) {
                cb.setParameter("BARCHART_CUMULATIVE", "true");
            }
        }
        // Bar and column charts both draw raised bars. Bar charts also set BARCHART_VERTICAL to
        // false, which matches the swapped axes in process.
        if (barChartType.equals(type) | columnChartType.equals(type)) {
            cb.setParameter("SERIE_BORDER_TYPE_" + i, "RAISED");
            cb.setParameter("SERIE_TYPE_" + i, "BAR");
            cb.setParameter("SERIE_STYLE_" + i, colors[++colorIndex % colors.length]);

            if (i == 1 && barChartType.equals(type)) {
                cb.setParameter("BARCHART_VERTICAL", "false");
            }
        }
        if (bar3DChartType.equals(type) | column3DChartType.equals(type)) {
            cb.setParameter("SERIE_STYLE_" + i, colors[++colorIndex % colors.length]);
            cb.setParameter("SERIE_TYPE_" + i, "BAR3D");

            if (i == 1 && bar3DChartType.equals(type)) {
                cb.setParameter("BARCHART_VERTICAL", "false");
            }
        }
        if (lineChartType.equals(type)) {
            // The index is reduced first, and YELLOW is skipped for line series. Example: 3
            // becomes 4, which is YELLOW, so it moves to 5 and MAGENTA. The later % colors.length
            // keeps an index of 12 from going past the end.
            colorIndex = ++colorIndex % colors.length;
            if (colors[colorIndex].equals("YELLOW")) {
                ++colorIndex;
            }
            cb.setParameter("SERIE_STYLE_" + i, "0.5|" + colors[colorIndex % colors.length] + "|LINE");
            cb.setParameter("SERIE_POINT_COLOR_" + i, colors[colorIndex % colors.length]);
            cb.setParameter("SERIE_POINT_" + i, "true");
            cb.setParameter("SERIE_COLOR_" + i, colors[colorIndex % colors.length]);
            cb.setParameter("SERIE_TYPE_" + i, "LINE");
            if (i == 1) {
                cb.setParameter("XAXIS_TICKATBASE", "true");
            }
        }
        if (line3DChartType.equals(type)) {
            cb.setParameter("SERIE_TYPE_" + i, "LINE3D");
            // The line style and color share one rotated color. Only series 1 gets the matching
            // fill and the 3D depth and border settings.
            cb.setParameter("SERIE_STYLE_" + i, "0.2|" + colors[++colorIndex % colors.length] + "|LINE");
            cb.setParameter("SERIE_COLOR_" + i, colors[colorIndex % colors.length]);
            if (i == 1) {
                cb.setParameter("SERIE_FILL_1", colors[colorIndex % colors.length]);
                cb.setParameter("LINECHART3D_DEPTH", "20");
                cb.setParameter("LINECHART3D_BORDER", "0.2|BLACK|LINE");
                cb.setParameter("XAXIS_TICKATBASE", "true");
            }
        }
        cb.setParameter("SERIE_FONT_" + i, "Arial|PLAIN|8");
    }

    /**
     * Puts a 0 count under each of the twelve month names and returns the same table it was given.
     */
    private DropdownHashtable initMonthCounts(DropdownHashtable category) {
        for (int i = 0; i < 12; ++i) {
            category.put(monthNames[i], new Integer(0));
        }
        return category;
    }

    /**
     * Puts a new empty count table under each of the twelve month names, so each month exists as a
     * series before any bug is read.
     */
    private DropdownHashtable initMonthTables(DropdownHashtable category) {
        for (int i = 0; i < 12; ++i) {
            category.put(monthNames[i], new DropdownHashtable());
        }
        return category;
    }

    /**
     * Re-puts each month name with the value it already holds. A name that was absent would be put
     * with a null value.
     */
    private DropdownHashtable copyMonthKeys(DropdownHashtable category) {
        for (int i = 0; i < 12; ++i) {
            category.put(monthNames[i], category.get(monthNames[i]));
        }
        return category;

    }
}

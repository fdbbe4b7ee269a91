/*
 * Renders a chart from string parameters kept in a Hashtable shared by reference with the
 * ChartBuilder that made it, so later changes show on the next paint. paint clears and frames the
 * canvas, counts the series and draws the title. It then hands off to paintPie when series 1 is of
 * type PIE, or to paintAxes for bar and line series, and both of those may finish with
 * paintLegend. Every setting is read on demand through param, number, flag, color and data, each
 * falling back to a default on a missing or unparsable value, so no parameter is required.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Draws the chart that a ChartBuilder's parameters describe: pie charts (flat or 3D), bar charts
 * (vertical or horizontal, side by side or stacked, flat or 3D) and line charts (flat or 3D),
 * with title, axis labels, grid and legend.
 */
public class ChartCanvas extends Canvas
{
	public static Image bufferImage = null;

	/**
	 * Held by reference, not copied: ChartBuilder.buildChart passes its own table, so setParameter
	 * calls made after building reach this canvas.
	 */
	public Hashtable parameters;

	public ChartCanvas(Hashtable parameters)
	{
		this.parameters = parameters;
	}

	/**
	 * Only a missing key gives def; an empty string value is returned as it is.
	 */
	public String param(String name, String def)
	{
		String v = (String)parameters.get(name);
		return v == null ? def : v;
	}

	/**
	 * A missing key reads as "", which fails to parse and gives def; "0.5" gives 0.5, "abc" gives
	 * def.
	 */
	public double number(String name, double def)
	{
		try
		{
			return Double.parseDouble(param(name, ""));
		}
		catch (NumberFormatException ex)
		{
			return def;
		}
	}

	/**
	 * Only a case-insensitive "true" counts; "yes", "1" or a missing key are false.
	 */
	public boolean flag(String name)
	{
		return "true".equalsIgnoreCase(param(name, ""));
	}

	/** A color name such as RED or LIGHTGRAY, a hex value such as 0xB00000, or a style "width|color|LINE". */
	public static Color color(String style, Color def)
	{
		if (style == null)
			return def;
		// For a style such as 2|RED|LINE the first token is dropped and the second, RED, is used;
		// "2|" leaves an empty name, which ends as def.
		if (style.indexOf('|') >= 0)
		{
			StringTokenizer st = new StringTokenizer(style, "|");
			st.nextToken();
			style = st.hasMoreTokens() ? st.nextToken() : "";
		}
		try
		{
			// Hex needs a lowercase 0x prefix and is read base 16 as an RGB value; bad digits
			// throw, are caught below and give def.
			if (style.startsWith("0x"))
				return new Color(Integer.parseInt(style.substring(2), 16));
			// Any public Color constant matches, ignoring case and underscores, so LIGHTGRAY,
			// lightGray and LIGHT_GRAY all name the same color.
			Field[] fields = Color.class.getFields();
			for (int i = 0; i < fields.length; i++)
			{
				if (fields[i].getType() == Color.class
					&& fields[i].getName().replace("_", "").equalsIgnoreCase(style))
					return (Color)fields[i].get(null);
			}
		}
		catch (Exception ex)
		{
		}
		// Reached on an unknown name or after any exception above.
		return def;
	}

	/**
	 * Unlike StringTokenizer, this keeps empty pieces: "a||b" gives a, "", b and "a|" gives a, "";
	 * only null or "" gives an empty Vector.
	 */
	public static Vector split(String s)
	{
		Vector v = new Vector();
		if (s == null || s.length() == 0)
			return v;
		int start = 0, end;
		while ((end = s.indexOf('|', start)) >= 0)
		{
			v.addElement(s.substring(start, end));
			start = end + 1;
		}
		v.addElement(s.substring(start));
		return v;
	}

	/**
	 * A missing SERIE_DATA_n gives a zero-length array; each piece is trimmed, and any that fails
	 * to parse, including an empty one, counts as 0, so "1| x|3" gives 1, 0, 3.
	 */
	public double[] data(int serie)
	{
		Vector v = split(param("SERIE_DATA_" + serie, ""));
		double[] d = new double[v.size()];
		for (int i = 0; i < d.length; i++)
		{
			try
			{
				d[i] = Double.parseDouble(((String)v.elementAt(i)).trim());
			}
			catch (NumberFormatException ex)
			{
				d[i] = 0;
			}
		}
		return d;
	}

	public Color serieColor(int serie)
	{
		// SERIE_COLOR_n wins over SERIE_STYLE_n, whose width|color form color() takes apart; with
		// neither, or with an unknown color, the series is blue.
		return color(param("SERIE_COLOR_" + serie, param("SERIE_STYLE_" + serie, null)), Color.blue);
	}

	public static String format(double d)
	{
		// Whole numbers lose the fraction, so 3.0 prints as 3, while 2.5 prints as 2.5.
		return d == Math.rint(d) ? Long.toString((long)d) : Double.toString(d);
	}

	public void paint(Graphics g)
	{
		// Before layout the canvas reports no size, so 500 by 500 is used instead.
		int w = getWidth() > 0 ? getWidth() : 500;
		int h = getHeight() > 0 ? getHeight() : 500;
		g.setColor(color(param("CHART_FILL", "WHITE"), Color.white));
		g.fillRect(0, 0, w, h);
		g.setColor(color(param("CHART_BORDER", "BLACK"), Color.black));
		g.drawRect(0, 0, w - 1, h - 1);

		// Series are counted from SERIE_1 up to the first missing name, so with SERIE_1 and
		// SERIE_3 only one series is drawn.
		int series = 0;
		while (parameters.get("SERIE_" + (series + 1)) != null)
			series++;

		g.setFont(new Font("SansSerif", Font.BOLD, 14));
		String title = param("TITLECHART", "");
		FontMetrics fm = g.getFontMetrics();
		g.setColor(Color.black);
		g.drawString(title, (w - fm.stringWidth(title)) / 2, 24);
		g.setFont(new Font("SansSerif", Font.PLAIN, 10));

		boolean legend = !"false".equalsIgnoreCase(param("LEGEND", "true"));
		// Only an exact, upper-case PIE picks a pie; with no series, only the frame and title are
		// drawn.
		if (series > 0 && "PIE".equals(param("SERIE_TYPE_1", "")))
			paintPie(g, w, h);
		else if (series > 0)
			paintAxes(g, w, h, series, legend);
	}

	/**
	 * The box is the widest name plus 24 px wide and 14 px per entry plus 6 tall; entry i has a 10
	 * px swatch at y + 6 + 14i. colors needs at least as many entries as names.
	 */
	public void paintLegend(Graphics g, int x, int y, String[] names, Color[] colors)
	{
		FontMetrics fm = g.getFontMetrics();
		int width = 0;
		for (int i = 0; i < names.length; i++)
			width = Math.max(width, fm.stringWidth(names[i]));
		g.setColor(color(param("LEGEND_FILL", "WHITE"), Color.white));
		g.fillRect(x, y, width + 24, names.length * 14 + 6);
		g.setColor(color(param("LEGEND_BORDER", "BLACK"), Color.black));
		g.drawRect(x, y, width + 24, names.length * 14 + 6);
		for (int i = 0; i < names.length; i++)
		{
			g.setColor(colors[i]);
			g.fillRect(x + 4, y + 6 + i * 14, 10, 10);
			g.setColor(Color.black);
			g.drawString(names[i], x + 18, y + 15 + i * 14);
		}
	}

	public void paintPie(Graphics g, int w, int h)
	{
		// Only series 1's data is drawn; slice names and styles come from PIE_NAME_n and
		// PIE_STYLE_n, counted from 1.
		double[] values = data(1);
		double total = 0;
		for (int i = 0; i < values.length; i++)
			total += values[i];
		String[] names = new String[values.length];
		Color[] colors = new Color[values.length];
		for (int i = 0; i < values.length; i++)
		{
			names[i] = param("PIE_NAME_" + (i + 1), "");
			// Without a PIE_STYLE_n, hues spread evenly round the color wheel: with 4 values, 0,
			// 0.25, 0.5 and 0.75.
			colors[i] = color(param("PIE_STYLE_" + (i + 1), null), Color.getHSBColor(i / (float)Math.max(1, values.length), 0.6f, 0.9f));
		}
		boolean threeD = flag("PIECHART_3D");
		int legendWidth = 130;
		// With w = h = 500 and radius 0.7, size = min(370, 440) * 0.7 = 259, x = 10 + (500 - 130 -
		// 259) / 2 = 65 and y = 40 + (440 - 259) / 2 = 130.
		int size = (int)(Math.min(w - legendWidth, h - 60) * number("PIECHART_RADIUS", 0.7));
		int x = (int)(w * number("LEFT_MARGIN", 0.02)) + (w - legendWidth - size) / 2;
		int y = 40 + (h - 60 - size) / 2;
		// A 3D pie is squashed to half height and stacked from 21 layers, one pixel apart.
		int height = threeD ? size / 2 : size;
		int depth = threeD ? 20 : 0;
		// A total of zero or less draws nothing, not even the legend, which also keeps the
		// divisions below off zero.
		if (total <= 0)
			return;
		// Layers are painted bottom first in darker colors, so the full-color top layer at offset
		// 0 covers the side wall.
		for (int layer = depth; layer >= 0; layer--)
		{
			// Slices start at 90 degrees, the top, and run counterclockwise; for values 1 and 3
			// the arcs are 90 and 270, the first covering 90 to 180.
			double angle = 90;
			for (int i = 0; i < values.length; i++)
			{
				double arc = values[i] * 360 / total;
				g.setColor(layer > 0 ? colors[i].darker() : colors[i]);
				// The extent is rounded up so no gap opens between slices; neighbours may overlap
				// by a degree instead.
				g.fillArc(x, y + layer, size, height, (int)Math.round(angle), (int)Math.ceil(arc));
				angle += arc;
			}
		}
		String labelFormat = param("PIE_LABEL_FORMAT", "#VALUE#");
		double angle = 90;
		g.setColor(Color.black);
		for (int i = 0; i < values.length; i++)
		{
			double arc = values[i] * 360 / total;
			double middle = Math.toRadians(angle + arc / 2);
			// #VALUE# becomes the value as format prints it and #PERCENTAGE# its rounded share, so
			// 1 of 4 gives 25%.
			String label = StringReplacer.replace(StringReplacer.replace(labelFormat, "#VALUE#", format(values[i])),
				"#PERCENTAGE#", Math.round(values[i] * 100 / total) + "%");
			// Labels sit 35% of the size from the centre along the slice's middle angle, and the
			// sine is subtracted because screen y grows downward; the 90-to-180 slice has its
			// label at 135 degrees, up and left.
			int lx = x + size / 2 + (int)(Math.cos(middle) * size * 0.35);
			int ly = y + height / 2 - (int)(Math.sin(middle) * height * 0.35);
			g.drawString(label, lx - g.getFontMetrics().stringWidth(label) / 2, ly);
			angle += arc;
		}
		paintLegend(g, w - legendWidth + 4, 50, names, colors);
	}

	public void paintAxes(Graphics g, int w, int h, int series, boolean legend)
	{
		// Vertical bars, the default, put categories on x and values on y; BARCHART_VERTICAL false
		// swaps them, and with them which LABELS, SCALE and TICK parameters are read.
		boolean vertical = !"false".equalsIgnoreCase(param("BARCHART_VERTICAL", "true"));
		boolean cumulative = flag("BARCHART_CUMULATIVE");
		Vector labels = split(param(vertical ? "XAXIS_LABELS" : "YAXIS_LABELS", ""));
		String axis = vertical ? "Y" : "X";
		double min = number(axis + "SCALE_MIN", 0);
		double max = number(axis + "SCALE_MAX", 1);
		// An empty or inverted range becomes one unit wide, so the scaling below never divides by
		// zero.
		if (max <= min)
			max = min + 1;
		double tick = number("BIG_TICK_INTERVAL" + axis, 1);
		// A tick that is not positive or is wider than the range becomes a fifth of the range, at
		// least 1.
		if (tick <= 0 || tick > max - min)
			tick = Math.max(1, Math.floor((max - min) / 5));
		// The tick doubles until there are at most 20 intervals: range 100 with tick 1 goes 1, 2,
		// 4, 8, stopping at 12.5 intervals.
		while ((max - min) / tick > 20)
			tick *= 2;

		String[] names = new String[series];
		Color[] colors = new Color[series];
		double[][] values = new double[series][];
		int categories = labels.size();
		for (int s = 0; s < series; s++)
		{
			names[s] = param("SERIE_" + (s + 1), "");
			colors[s] = serieColor(s + 1);
			values[s] = data(s + 1);
			// The category count is the longest of the label list and every series' data, so
			// unlabelled extra values still get a slot.
			categories = Math.max(categories, values[s].length);
		}
		if (categories == 0)
			return;

		// The right margin grows to 140 px to hold the legend.
		int left = 60, top = 40, right = legend ? 140 : 20, bottom = 60;
		int pw = w - left - right, ph = h - top - bottom;
		g.setColor(Color.black);
		g.drawRect(left, top, pw, ph);

		// value axis: grid and numbers
		Color grid = color(param(vertical ? "YAXIS_GRID" : "XAXIS_GRID", "LIGHTGRAY"), Color.lightGray);
		// The 1e-9 slack lets the top gridline be drawn when repeated additions of tick land just
		// above max.
		for (double v = min; v <= max + 1e-9; v += tick)
		{
			// p is the pixel distance from the low end; on a vertical chart, v = 25 on 0..100 with
			// ph = 400 gives p = 100, so the line is at top + 300.
			int p = (int)((v - min) / (max - min) * (vertical ? ph : pw));
			g.setColor(grid);
			if (vertical)
				g.drawLine(left + 1, top + ph - p, left + pw - 1, top + ph - p);
			else
				g.drawLine(left + p, top + 1, left + p, top + ph - 1);
			g.setColor(Color.black);
			if (vertical)
				g.drawString(format(v), left - 6 - g.getFontMetrics().stringWidth(format(v)), top + ph - p + 4);
			else
				g.drawString(format(v), left + p - g.getFontMetrics().stringWidth(format(v)) / 2, top + ph + 14);
		}

		// category axis labels; a label starting with \n goes one line lower
		double slot = (vertical ? pw : ph) / (double)categories;
		// Each label is centred in its slot of plot length / categories; with 400 px and 4
		// categories, label 1 centres at 150.
		for (int c = 0; c < labels.size(); c++)
		{
			String label = (String)labels.elementAt(c);
			int line = 0;
			// The test is for a literal backslash followed by n, not a newline character; such a
			// label drops 12 px lower.
			if (label.startsWith("\\n"))
			{
				label = label.substring(2);
				line = 1;
			}
			int centre = (int)(slot * c + slot / 2);
			g.setColor(Color.black);
			// Horizontal labels are right-aligned to the plot's left edge but never start left of
			// x = 2.
			if (vertical)
				g.drawString(label, left + centre - g.getFontMetrics().stringWidth(label) / 2, top + ph + 14 + line * 12);
			else
				g.drawString(label, Math.max(2, left - 4 - g.getFontMetrics().stringWidth(label)), top + centre + 4);
		}
		g.drawString(param("XLABEL", ""), left + pw / 2 - g.getFontMetrics().stringWidth(param("XLABEL", "")) / 2, h - 12);
		g.drawString(param("YLABEL", ""), 4, top - 8);

		// Only series whose type starts with BAR share the slot width; a missing SERIE_TYPE_n
		// counts as BAR.
		int barSeries = 0;
		for (int s = 0; s < series; s++)
			if (param("SERIE_TYPE_" + (s + 1), "BAR").startsWith("BAR"))
				barSeries++;
		// stack holds the running total per category over the bar series so far; it is read as the
		// base only when bars are cumulative.
		double[] stack = new double[categories];
		int barIndex = 0;
		for (int s = 0; s < series; s++)
		{
			String type = param("SERIE_TYPE_" + (s + 1), "BAR");
			boolean threeD = type.endsWith("3D");
			// The depth is half of LINECHART3D_DEPTH, 8 by default giving 4, and only the line
			// ribbon uses it; 3D bars use a fixed 6 px offset.
			int depth = threeD ? (int)number("LINECHART3D_DEPTH", 8) / 2 : 0;
			// -1 means no earlier point exists, so a line's first point draws no segment.
			int lastX = -1, lastY = -1;
			for (int c = 0; c < values[s].length; c++)
			{
				double v = values[s][c];
				if (type.startsWith("BAR"))
				{
					double base = cumulative ? stack[c] : 0;
					stack[c] += v;
					// Side by side, 80% of the slot is split among the bar series after a 10%
					// lead: with slot 100 and two series, widths are 40 at offsets 10 and 50.
					// Stacked bars all take the middle 60%.
					double width = cumulative ? slot * 0.6 : slot * 0.8 / barSeries;
					double offset = cumulative ? slot * 0.2 : slot * 0.1 + width * barIndex;
					// Both ends are clamped to the scale first, so a bar running past max is cut
					// at the plot edge.
					int from = (int)((Math.max(base, min) - min) / (max - min) * (vertical ? ph : pw));
					int to = (int)((Math.min(base + v, max) - min) / (max - min) * (vertical ? ph : pw));
					int x, y, bw, bh;
					if (vertical)
					{
						x = left + (int)(slot * c + offset);
						y = top + ph - to;
						bw = (int)width;
						bh = to - from;
					}
					else
					{
						x = left + from;
						y = top + (int)(slot * c + offset);
						bw = to - from;
						bh = (int)width;
					}
					// The darker top and side faces are drawn first, so the front face covers
					// their inner edges.
					if (threeD)
					{
						g.setColor(colors[s].darker());
						g.fillPolygon(new int[] {x, x + 6, x + bw + 6, x + bw}, new int[] {y, y - 6, y - 6, y}, 4);
						g.fillPolygon(new int[] {x + bw, x + bw + 6, x + bw + 6, x + bw}, new int[] {y, y - 6, y + bh - 6, y + bh}, 4);
					}
					g.setColor(colors[s]);
					g.fillRect(x, y, bw, bh);
					g.setColor(Color.black);
					g.drawRect(x, y, bw, bh);
				}
				else
				{
					int x = left + (int)(slot * c + slot / 2);
					int y = top + ph - (int)((Math.min(Math.max(v, min), max) - min) / (max - min) * ph);
					if (lastX >= 0)
					{
						if (depth > 0)
						{
							// The ribbon between this point and the last, shifted up and right by
							// depth, uses a darker SERIE_FILL_n if one is set, else the series
							// color.
							g.setColor(color(param("SERIE_FILL_" + (s + 1), null), colors[s]).darker());
							g.fillPolygon(new int[] {lastX, lastX + depth, x + depth, x}, new int[] {lastY, lastY - depth, y - depth, y}, 4);
						}
						g.setColor(colors[s]);
						g.drawLine(lastX, lastY, x, y);
					}
					if (flag("SERIE_POINT_" + (s + 1)))
					{
						g.setColor(color(param("SERIE_POINT_COLOR_" + (s + 1), null), colors[s]));
						g.fillOval(x - 3, y - 3, 6, 6);
					}
					lastX = x;
					lastY = y;
				}
			}
			// Only bar series advance barIndex, so a line series between two bar series leaves no
			// gap.
			if (type.startsWith("BAR"))
				barIndex++;
		}
		if (legend)
			paintLegend(g, w - right + 8, top, names, colors);
	}
}

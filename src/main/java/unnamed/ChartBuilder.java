package unnamed;

import java.util.Hashtable;

/**
 * Collects the chart's settings as named string parameters (TITLECHART, SERIE_1, SERIE_DATA_1,
 * XSCALE_MAX and the like) and builds the canvas that draws them.
 */
public class ChartBuilder
{
	public Hashtable parameters = new Hashtable();

	public ChartBuilder(Object source)
	{
	}

	public void setParameter(String name, String value)
	{
		if (value == null)
			parameters.remove(name);
		else
			parameters.put(name, value);
	}

	public ChartCanvas buildChart(boolean applet, boolean interactive)
	{
		return new ChartCanvas(parameters);
	}
}

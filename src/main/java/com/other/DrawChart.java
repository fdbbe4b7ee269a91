/*
 * Serves the chart page. It lists a link for every chart type, picks the two field choices and the
 * chart type from the session or the request, and stores them in the session. Choices already held
 * in mLongTerm win over request parameters until an "add" action clears them.
 */
package com.other;

import unnamed.RequestHandler;
import unnamed.SetDefinition;

public class DrawChart implements RequestHandler {

	@SuppressWarnings("unchecked")
	public void process(Request request) {
		if ("add".equals(request.getAttribute("action"))) {
			request.mLongTerm.remove("ChartSelect1");
			request.mLongTerm.remove("ChartSelect2");
			request.mLongTerm.remove("Sort1");
			request.mLongTerm.remove("Sort2");
			request.mLongTerm.remove("c3D");
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < Chart.allChartTypes.length; i++)
			sb.append("<A HREF=\"<SUB URLADD>&page=com.other.DrawChart&chart=" + Chart.allChartTypes[i] + "\">" + Chart.allChartTypes[i]
					+ "</a><br>");

		request.mCurrent.put("charts", sb.toString());

		// A missing or non-numeric choice1 falls back to AdminChart.defaultFieldIndex; choice2
		// falls back to choice1.
		Integer choice1 = null;
		if (request.mLongTerm.get("ChartSelect1") != null)
			choice1 = (Integer) request.mLongTerm.get("ChartSelect1");
		else {
			try {
				choice1 = new Integer(request.getAttributes("choice1")[0]);
			} catch (Exception e) {
				choice1 = new Integer(AdminChart.defaultFieldIndex);
			}
		}

		Integer choice2 = null;
		if (request.mLongTerm.get("ChartSelect2") != null)
			choice2 = (Integer) request.mLongTerm.get("ChartSelect2");
		else {
			try {
				choice2 = new Integer(request.getAttributes("choice2")[0]);
			} catch (Exception e) {
				choice2 = choice1;
			}
		}

		String choice3 = Chart.stackChartType;
		request.getAttribute("chart");
		if (request.mCurrent.get("chart") != null)
			choice3 = (String) request.mCurrent.get("chart");
		else {
			try {
				// A missing or out-of-range index keeps the stack chart type; for example, "1"
				// picks twoDimensionTypes[1].
				choice3 = Chart.twoDimensionTypes[Integer.parseInt(request.getAttributes("choice3")[0])];
			} catch (Exception e) {
			}
		}

		String c3D = null;
		// The "3D " prefix is added only when the request sets c3D and the session holds no c3D
		// yet.
		if (request.mLongTerm.get("c3D") == null && request.mCurrent.get("c3D") != null) {
			choice3 = "3D " + choice3;
			c3D = "true";
		}

		request.mLongTerm.put("ChartSelect1", choice1);
		request.mLongTerm.put("ChartSelect2", choice2);
		request.mLongTerm.put("ChartType", choice3);
		if (c3D != null)
			request.mLongTerm.put("c3D", c3D);

		// filterString is set only when the session holds a SetDefinition with a filter.
		SetDefinition d = (SetDefinition) request.mLongTerm.get("SetDefinition");
		if (d == null)
			return;
		if (d.filter == null)
			return;

		FilterStruct filter = d.filter;
		request.mCurrent.put("filterString", filter.toHtmlString("com.other.DrawChart"));
	}
}

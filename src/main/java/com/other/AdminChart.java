/*
 * Fills the chart page with two field select lists, a chart-type list and the current filter,
 * taken from the SetDefinition in the long-term map.
 */
package com.other;

import unnamed.HashtableActionHandler;
import unnamed.RequestHandler;
import unnamed.SetDefinition;

public class AdminChart extends HashtableActionHandler implements RequestHandler{
	
	/**
	 * Preselected options: field 3 in the first list, None (value 0) in the second, and chart type
	 * 1.
	 */
	public static int defaultFieldIndex = 3;
	public static int noneFieldIndex = 0;
	public static int defaultChartIndex = 1;
	
	public void process(Request request) {
		request.mCurrent.put("fieldsForSelect",buildFieldOptions(new StringBuffer(),defaultFieldIndex,false));
		request.mCurrent.put("fieldsForSelect2",buildFieldOptions(new StringBuffer(),noneFieldIndex,true));
		
		SetDefinition setDefinition = (SetDefinition) request.mLongTerm.get("SetDefinition");
		
		String filterString = setDefinition != null && setDefinition.filter != null ? setDefinition.filter.toString() : "";

		// A trimmed filter text of exactly 14 characters gets " None" appended.
		if(filterString.trim().length() == 14)	
			filterString +=" None";
		
		request.mCurrent.put("filterString",filterString);
		
		StringBuffer option = new StringBuffer("");
		
		// Each chart type's array index is its option value.
		for(int i = 0; i < Chart.twoDimensionTypes.length; i++){
		
			if(i == defaultChartIndex)
				option.append("<option value=\"" + i + "\" selected>" + Chart.twoDimensionTypes[i]);
			else
				option.append("<option value=\"" + i + "\">" + Chart.twoDimensionTypes[i]);
		}
		
		request.mCurrent.put("ChartSelect",option.toString());
		
		if(setDefinition!=null){
			FilterStruct tempFilter = setDefinition.filter;
			if(tempFilter!=null)
				request.mCurrent.put("filterString",tempFilter.toHtmlString("com.other.AdminChart"));
		}
		
	}

	/**
	 * Option order is an optional None with value 0, then columns 1 to 19 from
	 * Report.columnHeaders, then the custom-field options. A defaultIndex of 3 marks value 3
	 * selected. A defaultIndex of 0 selects nothing in 1 to 19, so None stays first.
	 */
	public static String buildFieldOptions(StringBuffer selectedVals, int defaultIndex,boolean hasNone){
					
		StringBuffer options = new StringBuffer("");
		
		if(hasNone)
			options.append("<option value=\"0\">None");
		
		for(int i = 1; i <= 19; i++){
			
			if(i == defaultIndex)
				options.append("<option value=\"" + i + "\" selected>" + Report.columnHeaders[i]);
			else
				options.append("<option value=\"" + i + "\">" + Report.columnHeaders[i]);
		}
		
		options.append(UserField.getColumnsForSelect());		
		
		return options.toString();		
	}

}

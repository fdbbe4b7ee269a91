package com.other;

import unnamed.SetDefinition;
import unnamed.RequestHandler;

/**
 * SelectReport is the handler that brings up the screen from which a user 
 * can select report parameters.
 */
public class SelectReport implements RequestHandler
{
	/**
	 * Default constructor
	 */
	public SelectReport()
	{
	} 

	/**
	 * Processes the request by first running the EditColumn handler, then
	 * populating buffers with the column names obtained from com.other.Report,
	 * followed by the user fields, as HTML option lists.
	 * The buffers are placed in the request as attributes named "fieldsForSelect"
	 * and "fieldsForSelectFirst" (the latter with column 5 preselected).
	 * If a SetDefinition object with a filter is stored in the long-term table,
	 * the filter parameters are set in the request as a snippet of HTML.
	 * The name of this attribute is "filterString".
	 * @param request The request to be processed
	 */
	public void process(Request request)
	{		
		// Run the EditColumn handler first, then continue as SelectReport
		request.mCurrent.put( "page" , 
				"com.other.EditColumn" );
		HttpHandler.getInstance().processChain( request );
		request.mCurrent.put( "page" , 
				"com.other.SelectReport" );
		StringBuffer textBuff = new StringBuffer("");
		for( int i = 1 ; i <= 19 ; i++ )
			textBuff.append("<option value=\"")
							.append(i).append("\">")
							.append(Report.columnHeaders[i]);
		textBuff.append(UserField.getColumnsForSelect());
		request.mCurrent.put("fieldsForSelect",
							textBuff.toString());

		textBuff = new StringBuffer("");
		for( int i = 1 ; i <= 19 ; i++ )
		{
			if( i == 5 )
				textBuff.append("<option value=\"")
									.append(i).append("\" selected>")
									.append(Report.columnHeaders[i]);
			else
				textBuff.append("<option value=\"")
									.append(i).append("\">")
									.append(Report.columnHeaders[i]);
		}
		textBuff.append(UserField.getColumnsForSelect());
		request.mCurrent.put("fieldsForSelectFirst",
							textBuff.toString());

		SetDefinition sd = (SetDefinition)(request.mLongTerm
						.get("SetDefinition"));
		if( sd != null )
		{
			FilterStruct filters = sd.filter;
			if( filters != null )
				request.mCurrent.put("filterString",
						filters.toHtmlString("com.other.SelectReport"));
		}
	}
}

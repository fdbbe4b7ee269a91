/*
 * Runs the handler chain while page names EditColumn, then sets page back to AdminDataExport and
 * adds the current filter as HTML from the SetDefinition in the long-term map.
 */
package com.other;

import unnamed.RequestHandler;
import unnamed.SetDefinition;

public class AdminDataExport implements RequestHandler {

	public void process(Request request) {
		
		request.mCurrent.put("page","com.other.EditColumn");		
		HttpHandler.getInstance().processChain(request);
		
		// Set only after the chain call, so the chain saw EditColumn and the final page value is
		// this handler's.
		request.mCurrent.put("page","com.other.AdminDataExport");
		
		SetDefinition setDefinition = (SetDefinition) request.mLongTerm.get("SetDefinition");
		
		if(setDefinition!=null){
			FilterStruct tempFilter = setDefinition.filter;
			if(tempFilter!=null)
				request.mCurrent.put("filterString",tempFilter.toHtmlString("com.other.AdminDataExport"));
		}
				
	}

}

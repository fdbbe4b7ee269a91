package com.other;

import unnamed.SortHandler;
import unnamed.SetDefinition;
import unnamed.RequestHandler;
import unnamed.BugSortOrder;

/**
 * SortBugs is responsible for sorting bugs. It 
 * sets the sort key in the SetDefinition object
 * of the long-term table and then passes control
 * to the page named in the request.
 */
public class SortBugs implements RequestHandler, SortHandler
{
    /**
     * Default constructor
     */
     public SortBugs()
     {}

     /**
      * This method sets the sort key for the bugs.
      * The key is found in the request in the
      * datafield "sortType". The page to which it has
      * to return is found from the datafield nextPage.
      * Then the control is passed to the HTTPHandler
      * to return the appropriate page.
      * @param request the request to be processed
      */
    public void process(Request request)
    {
        SetDefinition sd =
            (SetDefinition)request.mLongTerm.get(
            "SetDefinition");
        if( sd == null )
        {
            sd = new SetDefinition();
            request.mLongTerm.put("SetDefinition", sd);
        }
        BugSortOrder sortOrder = sd.sortOrder;
        if( sortOrder == null )
        {
            sortOrder = new BugSortOrder();
            sd.sortOrder = sortOrder;
        }
        int key = Integer.parseInt(request.getAttribute("sortType"));
        sortOrder.setSortKey(key);
        String nextPage = request.getAttribute("nextPage");
        request.mCurrent.put("page", nextPage);
        HttpHandler.getInstance().processChain( request );
    }
}

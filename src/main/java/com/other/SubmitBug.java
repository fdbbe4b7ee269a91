package com.other;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import unnamed.RequestHandler;
import unnamed.LicenseManager;
import unnamed.BugAttachment;
import unnamed.MailSender;

/**
 * SubmitBug is the handler that is invoked to create / update a bug.  
 * It is responsible for instantiating a BugStruct object with the
 * request's parameters, then it stores the BugStruct in the Bug Database.
 */
public class SubmitBug implements RequestHandler
{
    public String message = "";

    /**
     * For a field name in a request that must be a long, return long. 
     * Throws a Exception( the message to set in errorMessage ) if there is a problem.
     */
    static public long getLongParam( Request request , String paramName ) throws Exception {
        long retLong = 0;
        try {
            String paramStr = request.getAttribute( paramName );
            if( ( paramStr == null ) || ( paramStr.trim().length() == 0)) {
                retLong = 0;
            } else {
                retLong = Long.parseLong( paramStr );
            }
        } catch( Exception e ) {
            throw new Exception( "<br>Field \"<SUB sColumn"
                + paramName.substring(1) + ">\" must be a number" );
        }
        return retLong;
    }

    /**
     * For a field name in a request that must be a double, return double. 
     * Throws a Exception( the message to set in errorMessage ) if there is a problem.
     */
    static public double getDoubleParam( Request request , String paramName ) throws Exception {
        double retVal = 0;
        try {
            String paramStr = request.getAttribute( paramName );
            if( ( paramStr == null ) || ( paramStr.trim().length() == 0)) {
                retVal = 0;
            } else {
                retVal = Double.valueOf( paramStr ).doubleValue();
            }
        } catch( Exception e ) {
            throw new Exception( "<br>Field \"<SUB sColumn"
                + paramName.substring(1) + ">\" must be a number" );
        }
        return retVal;
    }

    /**
     * For a field name in a request that must be a date, return a date. 
     * If the date passed in is null or the empty string, then the date 
     * returned is null.
     * Throws a Exception( the message to set in errorMessage ) if there is a problem.
     */
    static public Date getDateParam( Request request , String paramName ) throws Exception {
        Date retDate = null;
        try {
            String paramStr = request.getAttribute( paramName );
            if( ( paramStr == null ) || ( paramStr.trim().length() == 0)) {
                retDate = null;
            } else {
                retDate = new Date(Date.parse( paramStr ));
            }
        } catch( Exception e ) {
            throw new Exception( "<br>\nField \"<SUB sColumn" + paramName.substring(1)
                + ">\" must be a date in the format: <SUB sDateFormat>" );
        }

        return retDate;
    }


    /**
     * Fills the bug from the request and adds a BugEntry with the following data.
     * <ul>
     *  <li>The numbered request keys set user fields; fields with mHistory go into
     *      the entry, the others into the bug.
     *  <li>The "mDescription" attribute as the description.
     *  <li>The "login" attribute as the logged in user.
     *  <li>The "mAssignedTo" attribute as the user this bug is going to.
     *  <li>The given status.
     * </ul>
     * Hours, percent complete and dates are only set when the bug is not a parent.
     *
     * @param bug This bugStruct will be populated with both BugEntry data and the 
     * other data that goes with a bug.
     *
     */
    static public void populateBug( BugStruct bug , Request request , 
        String status , boolean isParent ) 
        throws Exception
    {
        bug.mSubject = request.getAttribute( "mSubject" );
        bug.mProject = request.getAttribute( "mProject" );
        bug.mArea = request.getAttribute( "mArea" );
        bug.mEnvironment = request.getAttribute( "mEnvironment" );
        bug.mVersion = request.getAttribute( "mVersion" );
        bug.mPriority = Integer.parseInt( request.getAttribute( "mPriority" ));

        BugEntry be = new BugEntry( request.getAttribute( "login" ) , 
            status , request.getAttribute( "mAssignedTo" ) , request.getAttribute( "mDescription" ) );
        
        Enumeration keys = request.mCurrent.keys();
        while( keys.hasMoreElements() ){
            String key = (String)keys.nextElement();
            try{
                int columnId = Integer.parseInt( key );
                String fieldValue = (String)request.mCurrent.get(
                    key);
                UserField u = BugManager
                    .getField( columnId );
                if(u.mHistory)
                {
                    be.setUserField( u , fieldValue );
                }
                else{
                    bug.setUserField( u , fieldValue );
                }
            }catch( Exception e ){
                continue;
            }
        }        

        if( !isParent ) {
            bug.mEstimatedHours = getDoubleParam( request , "mEstimatedHours" );
            bug.mActualHours = getDoubleParam( request , "mActualHours" );
            bug.mPercentComplete = getDoubleParam( request , "mPercentComplete" );
            bug.mRequestedDueDate= getDateParam( request , "mRequestedDueDate" );
            bug.mActualCompletionDate = getDateParam( request , "mActualCompletionDate" );
        }

        long oldParent = bug.mParent;
        bug.mParent = getLongParam( request , "mParent" );
        if( ( oldParent > 0 ) && ( oldParent != bug.mParent ) ){
            
        }
        bug.addBugEntry( be );        
    }


    /**
     * Creates or updates a bug in the database, or updates / archives
     * several bugs at once for a bulk request.
     * <p>
     * Post :: request.mCurrent.get( "errorMessage" ) 
     *   is a message that may explain what happened 
     *   processing a bug, to the user.
     * <br> Post :: after a single bug is stored, the assigned user is notified
     *   and the request is passed on to the com.other.ViewBug page.
     *
     */
    public void process(Request request)
    {
        try{
            String bugId = request.getAttribute("mId");
            BugStruct bs;
            boolean createFlag;
            boolean isParent = false;
            String orgStatus = "Open";
            getLongParam( request , "mParent" );
            getDoubleParam( request , "mEstimatedHours" );
            getDoubleParam( request , "mActualHours" );
            getDoubleParam( request , "mPercentComplete" );
            getDateParam( request , "mRequestedDueDate" );
            getDateParam( request , "mActualCompletionDate" );
            if(request.mCurrent.get("BULK")!=null)
            {
                boolean bArchive = false;
                Object o = request.mCurrent.get("ARCHIVE");
                if(o!=null) bArchive = true;
                Enumeration keys = request.mCurrent.keys();
                String msg = "Updated bugs: ";
                Vector vecIds = new Vector();
                while(keys.hasMoreElements())
                {
                    String key = keys.nextElement().toString();
                    
                    if(key.indexOf("bug")==0)
                    {
                        try{
                            if(bArchive){
                                BugManager.archive(Long.parseLong(key.substring(3)));
                                vecIds.addElement(new Integer((int)Long.parseLong(key.substring(3))));
                            }
                            else{
                                bs = BugManager.getBug(
                                    Long.parseLong(key.substring(3)));
                                String orgAssignedTo = bs.mCurrentAssignedTo;
                                String newStatus = request.getAttribute( 
                                    "mStatus");
                                bs.addBugEntry( request.getAttribute( "login" ) , 
                                    newStatus , request.getAttribute( "mAssignedTo" ) , 
					request.getAttribute( "mDescription" ) );

                                BugManager.store( bs );
                                vecIds.addElement(new Integer((int)bs.mId));

                                try{
                                    String assignedTo = request.getAttribute( 
                                        "mAssignedTo" );
                                    String loginId = request.getAttribute( 
                                        "login" );
                                    String changeStr = "assigned to you";
                                    if(assignedTo.equals(orgAssignedTo)){
                                        changeStr = "updated";
                                    }
                                    String t = "Bug " + new Long( bs.mId 
                                        ).toString() + "(" + 
                                        bs.mCurrentStatus + "," + 
                                        bs.mPriority + ") " + changeStr + 
                                        " by " + loginId ;
                                    if( ( assignedTo == null ) || ( loginId == null ) 
					|| (!assignedTo.equals( loginId ) ) ){
                                        BugStruct bugTemp = BugManager.load( bs.mId );
                                        MailSender.notifyUser( request.getAttribute( 
                                                "mAssignedTo" ) , bugTemp , t );
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                    continue;
                                }
                            }
                            
                        }
                        catch( Exception e )
                        {
                            e.printStackTrace();
                        }
                    }
                }
                Enumeration ids = new SortedEnumeration(
                    vecIds.elements(), 
                    true);
                while(ids.hasMoreElements())
                {
                    msg += ids.nextElement().toString()
                    + " ";
                }
                request.mCurrent.put("errorMessage", msg);
                return;
            }
            if( ( bugId == null ) || ( bugId.length() == 0 ) ){
                // Create a new bug
                createFlag = true;
                if( LicenseManager.getInstance().isBugLimitReached()){
                    request.mCurrent.put("errorMessage",
                        "<SUB fDemoMessage>"); 
                    request.mCurrent.put( "page" , 
                            "com.other.error" );
                    return;
                }
                bs = new BugStruct();
                bs.mEnteredBy = request.getAttribute( 
                    "login" );
            }
            else{
                // Load bug from id
                createFlag = false;
                bs = BugManager.getBug( Long.parseLong( bugId ));
                isParent = BugManager.isParent( bs.mId );
                orgStatus = request.getAttribute( "mStatus" );
            }
            String orgAssignedTo = bs.mCurrentAssignedTo;
            if( orgAssignedTo == null ){
                orgAssignedTo = "";
            }

            populateBug( bs , request , orgStatus , isParent );
            try{
                BugManager.store( bs );
                if( createFlag ){
                    request.mCurrent.put("errorMessage", 
                            "<center><h2>Created bug " + new Long( bs.mId ).toString() + 
                                "</h2></center>" );
                    if( ( request.mCurrent.get( "upload")!=null ) && 
                            ( request.mCurrent.get(
                                    "upload")
                                .toString().length() > 0 ) ){
                        String comment = request.getAttribute( "comment" );
                        String upload = request.getAttribute( "upload" );
                        String mimeType = request.getAttribute( "uploadContentType" );
                        String filename = request.getAttribute( "uploadFilename" );
                        BugAttachment ba = new BugAttachment( bs.mId , 
                                                              filename ,             
                                                              mimeType ,
                                                              upload   ,
                                                              comment 
                                                              );
                        BugManager.addAttachment( ba );
                    }
                }
                else{
                    request.mCurrent.put("errorMessage", 
                            "<center><h2>Updated bug " + new Long( bs.mId ).toString() + "</h2></center>" );
                }
            }catch(Exception e){
                e.printStackTrace();
                request.mCurrent.put("errorMessage", 
                        "Internal Error" );
                return;
            }

            BugStruct bugTemp = BugManager.load( bs.mId );
            String assignedTo = request.getAttribute( "mAssignedTo" );
            String loginId = request.getAttribute( "login" );
            String changeStr = "assigned to you";
            if(assignedTo.equals(orgAssignedTo)){
                changeStr = "updated";
            }
            String t = "Bug " + new Long( bugTemp.mId ).toString() + "(" + 
                bugTemp.mCurrentStatus + "," + bugTemp.mPriority + ") " + changeStr 
                + " by " + loginId ;
            if( ( assignedTo == null ) || ( loginId == null ) || 
                ( !assignedTo.equals( loginId ) ) ){
                MailSender.notifyUser( request.getAttribute( 
                        "mAssignedTo" ) , bugTemp , t );
            }

            request.mCurrent.put( "bugId" , new Long( bugTemp.mId ).toString() );

            request.mCurrent.put( "page" , "com.other.ViewBug" );
            HttpHandler.getInstance().processChain( request );
            return;
        }catch(Exception e){
            if( e.getMessage() != null ){
                request.mCurrent.put("errorMessage", 
                    e.getMessage() );
            }
            e.printStackTrace();
            return;
        }            
    }
}

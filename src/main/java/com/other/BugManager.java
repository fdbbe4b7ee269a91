/*
 * Keeps the tracker's working data in static hashtables and in text files under bugDirectory. The
 * static initializer resolves the directory, seeds a default group and stylesheet, checks for
 * default filters, and then runs init, which lists the directory and sends each file to a loader
 * by its extension. Storing a bug allocates an id from a counter file if needed, writes b<id>.bug,
 * caches the struct in bugsById, re-slots it into every cached bug set, and may re-store its
 * parent chain. Every table is shared static state, and most mutators synchronize on the class so
 * that id allocation, file writes and table updates do not interleave.
 */
package com.other;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import unnamed.BugAttachment;
import unnamed.BugSortOrder;
import unnamed.BugTrack;
import unnamed.DebugLog;
import unnamed.MailRule;
import unnamed.ReturnRecord;
import unnamed.SetDefinition;
import unnamed.StringReplacer;
import unnamed.UpdateChecker;

public class BugManager 
{
    /**
     * Every file name in this class resolves against this path. It starts as the process working
     * directory and is replaced by setupBugDir when the BugTrack.bugdir property is set, so it
     * must be set before init lists the directory.
     */
    public static String bugDirectory = ".";

    /**
     * Each counter file holds one decimal number: the next id to hand out. getIdNoIncrement reads
     * it, getId and setId rewrite it, and deleteData resets BUGID_FILE and ATTACH_FILE to 1.
     */
    public static final String BUGID_FILE = "BugCount";
    public static final String UID_FILE = "UCount";
    public static final String GROUP_FILE = "GCount";
    public static final String ATTACH_FILE = "ACount";
    public static final String FIELD_FILE = "FCount";
    public static final String FILTER_FILE = "FSCount";
    public static final String MAILRULE_FILE = "MailCount";
    public static final String RETURN_FILE = "RMCount";

    /**
     * Maps a Long bug id to its BugStruct. init and store fill it after calling clearBugEntries on
     * the struct, and getBug reads the file again instead of using this table.
     */
    public static Hashtable bugsById = new Hashtable();

    // Everything is unserialized at startup, so O(1) access is easy
    public static Hashtable attachmentsByBugId = new Hashtable();
    /**
     * Maps an attachment's fileName to its BugAttachment. attachmentsByBugId keeps a Vector per
     * Long bug id, and addAttachment updates both tables.
     */
    public static Hashtable attachmentsByName = new Hashtable();
    /**
     * Maps a login id to its UserProfile. Adding a profile with the same login id replaces the
     * older entry.
     */
    public static Hashtable userProfiles = new Hashtable();
    public static Hashtable groupsByName = new Hashtable();
    public static Hashtable mailRulesByName = new Hashtable();
    public static Hashtable returnMessagesByName = new Hashtable();
    /**
     * Together with fieldsById, this indexes each UserField two ways. addField writes both so that
     * lookups by name and by numeric id agree.
     */
    public static Hashtable fieldsByName = new Hashtable();
    public static Hashtable fieldsById = new Hashtable();
    /**
     * Filters are indexed by Integer id and by the key "owner.name". addFilter relies on the
     * second table to keep one filter per owner and name.
     */
    public static Hashtable filtersById = new Hashtable();
    public static Hashtable filtersByKey = new Hashtable();

	// Set Definitions
	public static Hashtable mSetDefinitionTable = new Hashtable();

    // Styles
    public static DropdownHashtable cssStyles = new DropdownHashtable();

	/**
	 * Order matters here. setupBugDir must run before init so that files come from the configured
	 * directory. The default group is added first, so a .grp file loaded by init under the same
	 * name replaces it. checkForFilterDefaults also runs before the directory is listed.
	 */
	static
	{
		// Set the directory to store, etc.
		setupBugDir();

        // Add in default group
        Group defaultGroup = new Group();
        // The master group gets id -1 and is stored under Group.MASTERGROUP in groupsByName.
        defaultGroup.mGroupId = Group.DEFAULTID;
        defaultGroup.mGroupName = Group.MASTERGROUP;
        addGroup( defaultGroup );

        // Add default css pages
        addCss( "main.css" );

        checkForFilterDefaults();
		init();
	}

    /**
     * The setter is synchronized but the getter is not. A change takes effect only for paths built
     * after the call, and it does not reload the tables.
     */
    public static synchronized void setBugDirectory( String nbugDirectory )
    {
        bugDirectory = nbugDirectory;
    }

    public static String getBugDirectory()
    {
        return bugDirectory;
    }

    public static Vector getGroupUsers( int groupId )
    {
        Vector rval = new Vector();
        return( rval );
    }

    public static Group getGroup( Integer lookup )
    {
        return( null );
    }

    /**
     * Wraps the int in an Integer so it matches the keys written by addField. It returns null for
     * an unknown id.
     */
    public static UserField getField( int lookupId )
    {
        Integer idVal = new Integer( lookupId );
        return (( UserField ) fieldsById.get( idVal ));
    }

    public static UserField getField( String name )
    {
        return (( UserField ) fieldsByName.get( name ));
    }

    /**
     * A later field with the same name or the same id replaces the earlier entry in that table.
     */
    public static void addField( UserField nField )
    {
        fieldsByName.put( nField.mName, nField );
        fieldsById.put( new Integer( nField.mId ), nField );
    }

    /**
     * The file name is both key and value, so adding the same stylesheet twice leaves a single
     * entry.
     */
    public static void addCss( String nCss ) 
    {
        cssStyles.put( nCss, nCss );
    }

    public static String getStyleList( String selected )
    {
        return( cssStyles.getDropdown( selected, null, null ));
    }

    /**
     * Replacing works by key: for owner "alice" and name "Open" the key is "alice.Open". An
     * existing filter under that key goes through deleteFilter, which also deletes its file,
     * before the new filter is indexed.
     */
    public static void addFilter( FilterStruct nFilter ) throws IOException
    {

        FilterStruct oldFlt = ( FilterStruct ) filtersByKey.get(
                nFilter.mFilterOwner + "." + nFilter.mFilterName );

        if ( oldFlt != null )
        {
            deleteFilter( oldFlt.mFilterId );
        }

        // The "owner.name" concatenation must match the key used by getFilter(owner, name) and
        // deleteFilter, or lookups will miss.
        filtersById.put( new Integer( nFilter.mFilterId ), nFilter );
        filtersByKey.put( nFilter.mFilterOwner 
                + "." + nFilter.mFilterName, nFilter );
    }

    public static FilterStruct getFilter( int filterId )
    {
        Integer idVal = new Integer( filterId );
        return (( FilterStruct ) filtersById.get( idVal ));
    }

    /**
     * Builds the same "owner.name" key that addFilter writes. A null owner becomes the text "null"
     * here.
     */
    public static FilterStruct getFilter( String owner, String name )
    {
        String key = owner + "." + name;
        return (( FilterStruct ) filtersByKey.get( key ));
    }

    /**
     * An unknown id does nothing. Otherwise the filter leaves both indexes and its mFilename file
     * is deleted from bugDirectory. The boolean result of the delete is ignored.
     */
    public static void deleteFilter( int filterId ) throws IOException
    {
        FilterStruct fSt = ( FilterStruct ) filtersById.get( new Integer( filterId ));
        if ( fSt != null )
        {
            filtersById.remove( new Integer( filterId ));
            filtersByKey.remove( fSt.mFilterOwner + 
                    "." + fSt.mFilterName );
            File killer = new File( getBugDirectory(), fSt.mFilename );
            killer.delete();
        }
    }

    /**
     * Scans every filter, because there is no index by owner alone. loginId must not be null,
     * since equals is called on it. The result comes in Hashtable enumeration order, not sorted,
     * and system filters are left out even when the user owns them.
     */
    public static Vector getFiltersForUser( String loginId )
    {
        Vector rval = new Vector();
        Enumeration iter = filtersById.keys();
        while ( iter.hasMoreElements() )
        {
            FilterStruct iterStruct = (( FilterStruct ) filtersById.get( 
                        iter.nextElement() ));
            if ( loginId.equals( iterStruct.mFilterOwner ) &&
                    ! iterStruct.mSystemFilter )
            {
                rval.addElement( iterStruct );
            }
        }
        return( rval );
    }

    /**
     * Collects system filters of every owner, again in Hashtable order.
     */
    public static Vector getSystemFilters()
    {
        Vector rval = new Vector();
        Enumeration iter = filtersById.keys();
        while ( iter.hasMoreElements() )
        {
            FilterStruct iterStruct = (( FilterStruct ) filtersById.get( 
                        iter.nextElement() ));
            if ( iterStruct.mSystemFilter )
            {
                rval.addElement( iterStruct );
            }
        }
        return( rval );
    }

    /**
     * Returns the live name index itself, so a caller's put or remove changes the table that
     * getField reads.
     */
    public static Hashtable getFieldTable()
    {
        return( fieldsByName );
    }

    // Archive a bug
    public static synchronized void archive(long id) throws IOException
	{
		// Rename the file to .old
		(new File(bugDirectory, 
			"b" + id + ".bug")).renameTo(
			new File(bugDirectory, "b" + id + ".old"));
		// The rename result is not checked, and the cache entry is removed whether or not the
		// rename succeeded.
		bugsById.remove(new Long(id));

		/** Remove the bug from any bugSets */
		Enumeration keys = mSetDefinitionTable.keys();
		// Walks every cached bug set, with SetDefinition keys and Vector values, and drops entries
		// whose mId equals the archived id.
		while ( keys.hasMoreElements())
		{
			SetDefinition list = ( SetDefinition ) keys.nextElement();
			Vector current = (Vector)mSetDefinitionTable.get(list);
			for ( int i = 0; i < current.size(); i++)
			{
				BugStruct cBug = (BugStruct) current.elementAt( i );
				if ( cBug.mId == id )
				{
					current.removeElementAt( i );
				}
			}
		}
	}

    // Archive an attachment
    public static synchronized void archiveAttachment(BugAttachment thatOne) throws IOException
    {
        // Rename the file to .old
        Long bugIdLong = new Long(thatOne.bugId);
        // The file is renamed in place inside bugDirectory. .att and .old are passed to
        // StringReplacer to form the new name, and deleteData removes files with either extension.
        File theFile = new File( bugDirectory, thatOne.fileName ); 
        String convertedName = StringReplacer.replace( 
                thatOne.fileName, ".att", ".old" );
        theFile.renameTo( new File( bugDirectory, convertedName ));
        // Only the per-bug list is updated here. A bug with no list is skipped.
        Vector myVector = ( Vector ) attachmentsByBugId.get( bugIdLong );
        if ( myVector != null )
        {
            myVector.removeElement( thatOne );
        }
    }

    // Store an existing bug
	public static synchronized void store( BugStruct s )
		throws IOException, CloneNotSupportedException
	{
		// Starts the parent-update chain at depth 0.
		store( s, 0 );
	}

	/**
	 * An id below zero marks a new bug, which gets the next free id before its file is written.
	 * After writing, the struct is cleared with clearBugEntries and cached, so the toString output
	 * must already hold everything load needs to rebuild the bug.
	 */
	public static synchronized void store( BugStruct s, int count )
		throws IOException, CloneNotSupportedException
	{
		// If new, allocate an ID
		if ( s.mId < 0 )
		{
			// getId with BUGID_FILE skips ids already present in bugsById, so a new bug cannot
			// overwrite a cached bug's file.
			s.mId = getId( BUGID_FILE );
		}
		// Overwrites b<id>.bug entirely. For id 42 this is bugDirectory/b42.bug.
		PrintWriter out = new PrintWriter( new 
			FileWriter( new File( bugDirectory, 
			"b" + s.mId + ".bug" )));
		out.print( s.toString());
		out.close();
		s.clearBugEntries();
		bugsById.put( new Long( s.mId ), s );
		// Runs after the cache update so that each cached set sees the stored version of the bug.
		updateSetDefinitions( s );

		// Update parent, if parent is specified
		if (( s.mParent > 0 ) && ( count < 5 ))
		{
			try
			{
				// The parent is read from disk rather than from bugsById, because cached structs
				// have had clearBugEntries applied.
				BugStruct parentStruct = load( s.mParent );
				if (( parentStruct != null ) &&
					( parentStruct.recalcPM()))
				{
					store( parentStruct, ( count + 1 ));
				}
			}
			catch ( Exception e )
			{
				// Any failure while loading or storing the parent, including an I/O error, is
				// reported with this same message, and the child's own store still counts as done.
				System.err.println( "Warning: Bug " + s.mId 
					+ " points to nonexistent parent: " + s.mParent );
			}
		}
	}

	/**
	 * True when at least one cached bug names bugId as its parent. getChildren returns null, not
	 * an empty Vector, when there are none, so both cases are checked here.
	 */
	public static boolean isParent( long bugId )
	{
		Vector children = getChildren( bugId );
		if (( children == null ) || ( children.size() == 0 ))
		{
			return( false );
		}
		return( true );
	}

	/**
	 * Scans all of bugsById, so the cost grows with the number of bugs. The Vector is created only
	 * when the first child is found.
	 */
	public static Vector getChildren( long bugId )
	{
		Vector rval = null;
		Enumeration eon = bugsById.elements();
		while ( eon.hasMoreElements())
		{
			BugStruct candidate = ( BugStruct ) eon.nextElement();
			if ( candidate.mParent == bugId )
			{
				if ( rval == null )
				{
					rval = new Vector();
				}
				rval.addElement( candidate );
			}
		}
		return( rval );
	}

	/******************************
	 *  updateSetDefinitions
	 *      this walks through the "list" of current
	 *      interesting bugsets and updates (or inserts)
	 *      this structure where it "belongs"
	 */
	private static void updateSetDefinitions( BugStruct newStruct )
	{
		// Each cached set holds a Vector of bugs kept in sort order, and this method keeps one
		// bug in step with all of them.
		Enumeration eon = mSetDefinitionTable.keys();
		while ( eon.hasMoreElements())
		{
            try
            {
                // For each definition, check to see if the fields match
                // up and if so add it.
                SetDefinition cdef = ( SetDefinition ) eon.nextElement();
                Vector current = (Vector) mSetDefinitionTable.get( cdef );
                if ( current == null )
                {
                    System.err.println( "NULL!: " + cdef + " " + cdef.sortOrder + " " + cdef.filter );
                }
                // The filter is checked before any removal, so a bug that no longer passes is
                // taken out of the set and not put back.
                boolean match = cdef.filter.bugPass( newStruct );

                // Walk through the vector and remove any duplicates
                for ( int i = 0; i < current.size(); i++ )
                {
                    BugStruct matchStruct = ( BugStruct ) current.elementAt( i );
                    if ( matchStruct.mId == newStruct.mId )
                    {
                        current.removeElementAt( i );
                    }
                }

                // If it passes the filter, insert it in sorted position
                if ( match )
                {
                    boolean did = false;
                    // The new bug goes in front of the first element for which compare(new,
                    // element) is 0 or more. For example, with [A, B], compare(new,A) < 0 and
                    // compare(new,B) >= 0, the result is [A, new, B]. Ties go before the equal
                    // element.
                    for ( int i = 0; ( i < current.size() ) && ( !did ); i++ )
                    {
                        // Check for crossover, if found stick in
                        // before this
                        BugStruct iterBug = ( BugStruct ) current.elementAt( i );
                        int result = cdef.sortOrder.compare( newStruct, iterBug );
                        if ( result >= 0 )
                        {
                            did = true;
                            current.insertElementAt( newStruct, i );
                        }
                    }
                    // If nothing compared 0 or more, the bug is appended at the end.
                    if ( !did )
                    {
                        current.addElement( newStruct );
                    }
                }
            }
            catch ( Exception ee )
            {
                // A failure in one definition is printed, and the loop goes on to the next
                // definition.
                ee.printStackTrace();
            }
		}
	}

	public static void addUserProfile( UserProfile nUp )
	{
        // Keyed by mLoginId, so a reloaded profile replaces the cached one.
        userProfiles.put( nUp.mLoginId, nUp );
	}

	public static UserProfile getUserProfile( String loginId )
	{
		return (UserProfile) userProfiles.get( loginId );
	}

    /**
     * Reads every .use file in bugDirectory. A name must not start with ".use", because the check
     * is > 0. Each profile drops the menu entry numbered as the field id plus 100 (field 7 gives
     * menu item 107), is stored, and is cached again. The logged-in user's refreshed profile is
     * returned.
     */
    public static UserProfile removeFieldFromProfiles( String fieldName, UserProfile loggedInProfile )
    {
        // Walk through the profile hashtable and delete the key
        UserField uField = getField( fieldName );

        File bugDir = new File( bugDirectory );
        String[] flist = bugDir.list();
        for ( int i = 0; i < flist.length; i++ )
        {
            int idx;
            if (( idx = flist[i].indexOf( ".use" )) > 0 )
            {
                try
                {
                    // If fieldName is unknown, uField is null, so every profile fails inside this
                    // try and a stack trace is printed for it.
                    UserProfile temp = new UserProfile( flist[i] );
                    temp.mMenu.removeElement( new Integer( uField.mId + 100 ));
                    temp.store();
                    addUserProfile( temp );
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }
            }
        }

        return( getUserProfile( loggedInProfile.mLoginId ));
    }

    /**
     * Candidates are the keys of ConfigInfo's USERS table. A null nonMembers returns every user
     * id.
     */
    public static Vector getUsersNotInGroup( Vector nonMembers )
    {
        Vector rval = new Vector();
        Hashtable users = ConfigInfo.getInstance().getHashtable( 
                ConfigInfo.USERS );
        Enumeration eon = users.keys();
        while ( eon.hasMoreElements())
        {
            String cProfile = ( String ) eon.nextElement();
            if (( nonMembers != null ) && ( nonMembers.contains( cProfile )))
            {
                continue;
            }
            else
            {
                rval.addElement( cProfile );
            }
        }
        return( rval );
    }

	/**
	 * A null group or one whose id equals Group.DEFAULTID is treated as the default group.
	 */
	public static Vector getUsersInGroup( Group aGroup )
	{
        boolean defaultGroup = false;
        if (( aGroup == null ) || ( aGroup.mGroupId.equals( Group.DEFAULTID )))
        {
            defaultGroup = true;
        }

		Vector rval = new Vector();
        Hashtable users = ConfigInfo.getInstance().getHashtable( 
                ConfigInfo.USERS );
		Enumeration eon = users.keys();
		while ( eon.hasMoreElements())
		{
            String cProfile = ( String ) eon.nextElement();
            UserProfile cp = ( UserProfile ) userProfiles.get( cProfile );
            // Users with no cached profile, or with no group name, count as members of the default
            // group only.
            if (( cp == null ) || ( cp.mGroupName == null ))
            {
                // In default group
                if ( defaultGroup )
                {
                    rval.addElement( cProfile );
                }
            }
            else if (( aGroup != null ) && cp.mGroupName.equals( aGroup.mGroupName ))
            {
                rval.addElement( cProfile );
            }
            else
            {
                // Not in same group, if default set to display it...
                Group rValGroup = getGroup( cp.mGroupName );
                if ( defaultGroup &&
                        (( rValGroup == null ) || 
                        ( Group.DEFAULTID.equals( rValGroup.mGroupId ))))
                {
                    rval.addElement( cp.mLoginId );
                }
            }
		}
        return( rval );
    }

	/**
	 * forGroup must not be null. Users with no group are always listed. Same-group users are
	 * listed only when forGroup.mCanSeeInternal is set. Users whose group is in
	 * forGroup.mGroupList are listed, as are users whose group is unknown or has the default id.
	 */
	public static Vector getUsersForGroup( Group forGroup )
	{
		Vector rval = new Vector();
        Hashtable users = ConfigInfo.getInstance().getHashtable( 
                ConfigInfo.USERS );
		Enumeration eon = users.keys();
		while ( eon.hasMoreElements())
		{
            String cProfile = ( String ) eon.nextElement();
            UserProfile cp = ( UserProfile ) userProfiles.get( cProfile );
            if (( cp == null ) || ( cp.mGroupName == null ))
            {
                rval.addElement( cProfile );
            }
            else if ( cp.mGroupName.equals( forGroup.mGroupName ))
            {
                // If group, check internal status
                if ( forGroup.mCanSeeInternal )
                {
                    rval.addElement( cp.mLoginId );
                }
                else
                {
                    // Do not add, and don't check next set
                }
            }
            else if ( forGroup.mGroupList.contains( cp.mGroupName ))
            {
                rval.addElement( cp.mLoginId );
            }
            else
            {
                // Check the group, if the DEFAULTID, add it
                Group rValGroup = getGroup( cp.mGroupName );
                if (( rValGroup == null ) || 
                        ( Group.DEFAULTID.equals( rValGroup.mGroupId )))
                {
                    rval.addElement( cp.mLoginId );
                }
            }
		}
        return( rval );
	}

	/**
	 * Keyed by group name, so a group loaded later with the same name replaces the earlier one,
	 * the default included.
	 */
	public static void addGroup( Group nG )
	{
        groupsByName.put( nG.mGroupName, nG );
    }

	public static Group getGroup( String groupName )
	{
		// A null name returns null without touching the table, which would throw on a null key.
		if ( groupName == null )
		{
			return( null );
		}
        return (( Group ) groupsByName.get( groupName ));
	}

	public static void addMailRule( MailRule nMr )
	{
        // Mail rules are keyed by ruleName, and a null name would make the Hashtable put throw.
        mailRulesByName.put( nMr.ruleName, nMr );
	}

	public static MailRule getMailRule( String name )
	{
		if ( name == null )
		{
			return( null );
		}
		return (MailRule) mailRulesByName.get( name );
	}

	public static void addReturnMessage( ReturnRecord nRm )
	{
		// Return messages are keyed by their title, so two records with the same title keep only
		// the later one.
		returnMessagesByName.put( nRm.title, nRm );
	}

	public static ReturnRecord getReturnMessage( String name )
	{
		if ( name == null )
		{
			return( null );
		}
		return (ReturnRecord) returnMessagesByName.get( name );
	}

	/**
	 * The per-bug Vector is created on the first attachment for that bug. Adding the same
	 * attachment twice appends it twice there, while the name index keeps one entry.
	 */
	public static void addAttachment( BugAttachment nA )
	{
        Long bugIdLong = new Long( nA.bugId );
        Vector stash = ( Vector ) attachmentsByBugId.get( bugIdLong );
        if ( stash == null )
        {
            stash = new Vector();
            attachmentsByBugId.put( bugIdLong, stash );
        }
        stash.addElement( nA );
        attachmentsByName.put( nA.fileName, nA );
	}

    public static Vector getAttachments( long bugIdIn )
    {
        // Returns the live Vector, or null for a bug with no attachments, so callers must check
        // for null.
        return (( Vector ) attachmentsByBugId.get( new Long( bugIdIn )));
    }

    public static BugAttachment getAttachment( String name )
    {
        return (( BugAttachment ) attachmentsByName.get( name ));
    }

	/**
	 * Reads b<userId>.bc. "sort: 3" gives sort key 3, since the number starts at offset 6. Any
	 * line starting with "reverse: " sets reverse to true whatever follows. A missing file throws
	 * FileNotFoundException.
	 */
	public static BugSortOrder loadBugComparer( long userId )
		throws IOException
	{
		BufferedReader in = new BufferedReader( new FileReader( 
			new File( bugDirectory, 
			"b" + userId + ".bc" )));
		String line;
		BugSortOrder rval = new BugSortOrder();
		try
		{
			while ((line = in.readLine()) != null )
			{
				if ( line.indexOf( "sort: ") == 0 )
				{
					rval.setSortKey( Integer.parseInt( 
						line.substring( 6 )));
				}
				if ( line.indexOf( "reverse: ") == 0 )
				{
					rval.setReverse( true );
				}
			}
		}
		finally
		{
			in.close();
		}
		return( rval );
	}

    /**
     * Reads a length line, then exactly that many characters, so a note can contain newlines.
     * "5\nhello" gives "hello". If the stream ends early, the unread slots stay as '\0'. The
     * newline after the text is left for the next readLine.
     */
    public static String readVarString( BufferedReader in )
        throws IOException
    {
        String length = in.readLine();
        int len = Integer.parseInt( length );
        char[] buf = new char[len];
        int idx = len;
        int readBy;
        while (( idx > 0 ) && (( readBy = in.read( buf , ( len - idx ), idx )) >= 0 ))
        {
            idx -= readBy;
        }

        return( new String( buf ));
    }

	// load
	public static synchronized BugStruct load( long bugId )
		throws IOException
	{
		BufferedReader in = new BufferedReader( new FileReader( new 
			File( bugDirectory, "b" + bugId + ".bug" )));
		String line;

		BugStruct rval = new BugStruct();
		try
		{
			while ((line = in.readLine()) != null )
			{
				if ( line.indexOf( "Id: ") == 0 )
				{
					rval.mId = Long.parseLong( 
						line.substring( 4 ));
				}
				else if ( line.indexOf( "Subject: ") == 0 )
				{
					rval.mSubject = line.substring( 9 );
				}
				else if ( line.indexOf( "Priority: ")  == 0 )
				{
					rval.mPriority = Integer.parseInt( 
						line.substring( 10 ));
				}
				else if ( line.indexOf( "Project: " ) == 0 )
				{
					rval.mProject = line.substring( 9 );
				}
				else if ( line.indexOf( "Area: " ) == 0 )
				{
					rval.mArea = line.substring( 6 );
				}
				else if ( line.indexOf( "Environment: " ) == 0 )
				{
					rval.mEnvironment = line.substring( 13 );
				}
				else if ( line.indexOf( "Version: " ) == 0 )
				{
					rval.mVersion = line.substring( 9 );
				}
				else if ( line.indexOf( "EnteredBy: " ) == 0 )
				{
					rval.mEnteredBy = line.substring( 11 );
				}
				else if ( line.indexOf( "Parent: " ) == 0 )
				{
					// Parent goes through Integer.parseInt, so a value outside the int range throws
					// NumberFormatException.
					rval.mParent = Integer.parseInt( 
						line.substring( 8 ));
				}
				else if ( line.indexOf( "RequestedDueDate: ") == 0 )
				{
					// Dates are stored as milliseconds since the epoch and rebuilt with new
					// Date(long).
					rval.mRequestedDueDate = new Date( Long.parseLong( 
						line.substring( 18 )));
				}
				else if ( line.indexOf( "ActualCompletionDate: " ) == 0 )
				{
					rval.mActualCompletionDate = new Date( 
						Long.parseLong( 
						line.substring( 22 )));
				}
				else if ( line.indexOf( "EstimatedHours: " ) == 0 )
				{
					rval.mEstimatedHours = Double.valueOf(
						line.substring( 16 ));
				}
				else if ( line.indexOf( "ActualHours: " ) == 0 )
				{
					rval.mActualHours = Double.valueOf(
						line.substring( 13 ));
				}
				else if ( line.indexOf( "PercentComplete: " ) == 0 )
				{
					rval.mPercentComplete = Double.valueOf(
						line.substring( 17 ));
				}
				else if ( line.indexOf( "[" ) == 0 )
				{
					// A line starting with "[" opens a history entry. Then come an optional "v1.1"
					// line, the author, the time in milliseconds, the status, the assignee, and a
					// length-prefixed note.
					String enteredBy = null;
					Date when = null;
					String status = null;
					String assignedTo = null;
					String note = null;

	                line = in.readLine();
	                double version = 1.0;
	                if ( line.equals( "v1.1" ))
	                {
	                    version = 1.1;
	                    enteredBy = in.readLine();
	                }
	                else
	                {
	                    enteredBy = line;
	                }

					when = new Date( Long.parseLong( in.readLine()));
					status = in.readLine();
					assignedTo = in.readLine();
	                note = readVarString( in );

					BugEntry v = new BugEntry( enteredBy, 
						status, assignedTo, note, when );

	                // Skip a blank separator line
	                line = in.readLine();

	                // One blank separator line is skipped, so the next check sees either a USERFIELDS
	                // block for this entry or the next header.
	                if (( line != null ) && ( line.length() == 0 ))
	                {
	                    line = in.readLine();
	                }

	                // Userfields
	                if ( line.indexOf( "USERFIELDS:" ) == 0 )
	                {
	                    // A field block is a count line followed by that many pairs: an id line and a
	                    // length-prefixed value.
	                    int numFields = Integer.parseInt( in.readLine());
	                    for ( int i = 0; i < numFields; i++ )
	                    {
	                        Integer fieldIdx = new Integer( in.readLine());
	                        String fieldValue = readVarString( in );

	                        v.setUserField( fieldIdx, fieldValue );
	                    }
	                }

					rval.addBugEntry( v );
				}
	            else if ( line.indexOf( "USERFIELDS:" ) == 0 )
	            {
	                // Add in fields
	                int numFields = Integer.parseInt( in.readLine());
	                for ( int i = 0; i < numFields; i++ )
	                {
	                    Integer fieldIdx = new Integer( in.readLine());
	                    String fieldValue = readVarString( in );
	                    rval.setUserField( fieldIdx, fieldValue );
	                }
	            }
			}
		}
		finally
		{
			in.close();
		}
		// The entry date is the time of the first history entry. A file with no "[" entry makes
		// elementAt(0) throw.
		rval.mDateEntered = (( BugEntry ) 
            rval.mBugHistory.elementAt( 0 )).mWhen;
		return( rval );
	}
    
    /**
     * The request is put in the static FilterStruct.reqGettingFilter only for this call and
     * cleared afterward. Synchronization keeps concurrent callers of this method from overwriting
     * each other's request.
     */
    public static synchronized Vector getBugList( SetDefinition whichSet,
            Request reqGettingFilter )
    {
        FilterStruct.reqGettingFilter = reqGettingFilter;
		Vector rval = (Vector)mSetDefinitionTable.get( whichSet );
        // With no cached set, the list is rebuilt from all cached bugs: filter, optional
        // security filter and restriction, then sorted by the set's sort order. The result is returned without being added
        // to mSetDefinitionTable.
        if ( rval == null )
        {
            Hashtable baseTable = getList();
            Vector setFiltered = whichSet.filter.filterBugs( baseTable );

            if ( whichSet.secFilter != null )
            {
                setFiltered = whichSet.secFilter.filterBugs( setFiltered );
            }
            if ( whichSet.restriction != null )
            {
                setFiltered = whichSet.restriction.filterBugs( setFiltered );
            }

			SortedEnumeration asEnum = new SortedEnumeration(
				setFiltered.elements(), whichSet.sortOrder );           
            rval = asEnum.getAsVector();
		}
        FilterStruct.reqGettingFilter = null;
        return( rval );
	}

	public static synchronized Hashtable getList()
	{    
        // Returns the live table, not a copy.
        return( bugsById );
	}

	public static synchronized BugStruct getBug( long bugNumber )
		throws IOException
	{
		// Reads the bug file on every call, so the result carries its full history, unlike the
		// cached structs.
		return( load( bugNumber ));
	}

	public static synchronized void setupBugDir()
	{
		// If the properties or the key are missing, bugDirectory keeps its current value.
		Properties p = BugTrack.getProperties();
		if (( p != null ) && (p.getProperty("BugTrack.bugdir") != null ))
		{
			setBugDirectory( p.getProperty( "BugTrack.bugdir" ));
		}
	}

	public static synchronized void init()
	{
		// List the directory and load in the "b" files....
		File f = new File( bugDirectory );
		// list returns null when the path is not a directory or cannot be read. The tables are
		// then left as they were.
		String[] flist = f.list();

        if ( flist == null )
        {
            /** Big error here, we cannot read the bugdir for whatever reason,
                issue an ERROR */
            System.err.println( "ERROR: There has been an error initializing " +
                "FastBugTrack.  The directory \"" + f + "\" is not a directory, " +
                "or is not readable.  Please check your configuration file " +
                "and restart." );
            return;
        }

		for (int i = 0; i < flist.length; i++)
		{
			DebugLog.log( "D001:" + flist[i] );
			int idx;
			// A bug file must look like b<digits>.bug: "b42.bug" gives id 42 from substring(1,
			// idx). The else-if order decides which loader gets a name that contains more than one
			// extension.
			if (( idx = flist[i].indexOf( ".bug" )) > 0 )
			{
				try
				{
					// One bad file is printed and skipped, so startup goes on with the rest.
					BugStruct s = load( Long.parseLong( flist[i].substring( 1, idx )));
					s.clearBugEntries();
					bugsById.put( new Long( s.mId ), s );
				}
				catch ( Exception e )
				{
                    System.err.println( "Here's filelist: " + flist[i] );
					e.printStackTrace();
				}
			}
            else if (( idx = flist[i].indexOf( ".att" )) >= 0 )
            {
                try
                {
                    BugAttachment bAtt = new BugAttachment( flist[i] );
                    addAttachment( bAtt );
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }
            }
			else if (( idx = flist[i].indexOf( ".use" )) >= 0 )
			{
				try
				{
                    // !@# UserProfile can just pass itself in here 
					UserProfile up = new UserProfile( flist[i] );
					addUserProfile( up );
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
			else if (( idx = flist[i].indexOf( ".grp" )) >= 0 )
			{
				try
				{
					Group g = new Group( flist[i] );
					addGroup( g );
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
			else if (( idx = flist[i].indexOf( ".rul" )) >= 0 )
			{
				try
				{
					MailRule mr = new MailRule( flist[i] );
					addMailRule( mr );
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
			else if (( idx = flist[i].indexOf( ".ret" )) >= 0 )
			{
				try
				{
					ReturnRecord r = new ReturnRecord( flist[i] );
					addReturnMessage( r );
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
			else if (( idx = flist[i].indexOf( ".flt" )) >= 0 )
			{
				try
				{
					FilterStruct flt = new FilterStruct( flist[i] );
					addFilter( flt );
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
			else if (( idx = flist[i].indexOf( ".fld" )) >= 0 )
			{
				try
				{
					UserField fld = new UserField( flist[i] );
					addField( fld );
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
			else if (( idx = flist[i].indexOf( ".css" )) >= 0 )
			{
				try
				{
					addCss( flist[i] );
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		}

        // A new UpdateChecker is started each time init runs, including the extra call in main.
        new UpdateChecker().start(); 
	}

    /**
     * Writes to plus 1, so setId(BUGID_FILE, 41) leaves "42" and the next getId returns 42 or
     * higher.
     */
    public static synchronized void setId(String name, long to )
        throws IOException
    {
        File f = new File( bugDirectory, name );
        PrintWriter out = new PrintWriter(
                new FileWriter(f));
        out.print( Long.toString(( to + 1 )));
        out.close();
    }

    public static synchronized long getId(String name)
            throws IOException
    {
		// Returns the stored value and writes the next one. If the file holds 5 and bugs 5 and 6
		// are cached, the call returns 7 and writes 8.
		long cur = getIdNoIncrement( name );

		// Skip bug IDs that are already in use
		if ( BUGID_FILE.equals( name ))
		{
			while ( bugsById.get( new Long( cur )) != null )
			{
				cur++;
			}
		}

        File f = new File( bugDirectory, name );
        PrintWriter out = new PrintWriter(
			new FileWriter(f));
        out.print( Long.toString(( cur + 1 )));
        out.close();
        return( cur );
    }

    public static synchronized long getIdNoIncrement( String name )
            throws IOException
    {
        // A missing counter file counts as 1. Otherwise the first line must parse as a long.
        long rval = 1;
        File f = new File( bugDirectory, name );
		if ( f.exists())
		{
			BufferedReader in = new BufferedReader( 
				new FileReader( f ));
			rval = Long.parseLong( in.readLine());
			in.close();
		}
        return( rval );
    }

	// Do Test cases for insert of elements into queue
	public static void main( String args[] )
	{
		// The static initializer has already run init, so this is a second directory load. The
		// test bug below is written as a real .bug file into bugDirectory.
		init();

		BugStruct s = new BugStruct();
		s.mSubject = "Subject";
		s.mProject = "Project";
		s.mArea = "Area";
		s.mEnvironment = "Environment";
		s.mVersion = "Version";
		s.mPriority = 1;
		s.mEnteredBy = "MainTestStub";
		s.addBugEntry( "MainTestStub", "OPEN", "AssignedTo", "Testing\n\n1..2..3..." );
		try
		{
			store( s );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Resets the bug and attachment tables, the cached sets, and both counters to 1, then deletes
	 * bug, archived and attachment files. Profiles, groups, filters, fields and rules are left as
	 * they are.
	 */
	public static synchronized void deleteData()
	{
		try
		{
		    bugsById = new Hashtable();
            File bugFile = new File( bugDirectory, BUGID_FILE );
            PrintWriter out = new PrintWriter(
                    new FileWriter( bugFile ));
            out.print( Long.toString( 1 ));
            out.close();

			mSetDefinitionTable = new Hashtable();

			// Clear attachments:
			attachmentsByBugId = new Hashtable();
            attachmentsByName = new Hashtable();
            File attFile = new File( bugDirectory, ATTACH_FILE );
            PrintWriter attOut = new PrintWriter(
                new FileWriter( attFile ));
            attOut.print( Long.toString( 1 ));
            attOut.close();
		}
		catch ( Exception e )
		{
			// A failure while resetting counters is printed, and file deletion still goes ahead.
			e.printStackTrace();
		}

        // Delete bug files and old bug files
		String[] flist = ( new File( bugDirectory )).list();

		if ( flist == null )
		{
			System.err.println( "ERROR: mBugDir is unavailable ??" );
			return;
		}

        // Remove bugs and attachments
		for ( int i = 0; i < flist.length; i++)
		{
			DebugLog.log( "deleteData:" + flist[i] );
			// The extensions are matched anywhere in the name, not only at the end.
			if (( flist[i].indexOf( ".bug") >= 0 ) ||
				( flist[i].indexOf( ".old") >= 0 ) ||
                ( flist[i].indexOf( ".att") >= 0 ))
			{
				File df = new File( bugDirectory, flist[i] );
				df.delete();
			}
		}
	}

    /**
     * Each default filter is built through a Request as if submitted from a form. A Vector-valued
     * status is passed as the marker "Vector()" with the real Vector under "INTERNALV:mStatus".
     * These filters are stored but not passed to addFilter.
     */
    public static void addFilterDefaults()
    {
        //** Add system defaults for a new user/new installation **
        Request thisReq;

        // mAssignedTo = CURRENT_USER
        thisReq = new Request();
        thisReq.mCurrent.put( "SystemFilter", "on" );
        thisReq.mCurrent.put( "mAssignedTo", "CURRENT_USER" );
        thisReq.mCurrent.put( "mFilterName", "Assigned to CURRENT_USER" );
        FilterStruct fltAssignedTo = FilterStruct.populateFilterStruct( thisReq );

        // Open
        thisReq = new Request();
        thisReq.mCurrent.put( "SystemFilter", "on" );
        Vector vOpen = new Vector();
        vOpen.addElement( "Open" );
        thisReq.mCurrent.put( "mStatus", "Vector()" );
        thisReq.mCurrent.put( "INTERNALV:mStatus", vOpen );
        thisReq.mCurrent.put( "mFilterName", "Open" );
        FilterStruct flt = FilterStruct.populateFilterStruct( thisReq );

        // Open & Assigned to CURRENT_USER
        thisReq = new Request();
        thisReq.mCurrent.put( "SystemFilter", "on" );
        Vector vOpenCu = new Vector();
        vOpenCu.addElement( "Open" );
        thisReq.mCurrent.put( "mStatus", "Vector()" );
        thisReq.mCurrent.put( "INTERNALV:mStatus", vOpenCu );
        thisReq.mCurrent.put( "mAssignedTo", "CURRENT_USER" );
        thisReq.mCurrent.put( "mFilterName", "Open & Assigned to CURRENT_USER" );
        FilterStruct fltOpenCU = FilterStruct.populateFilterStruct( thisReq );

        // Entered By
        thisReq = new Request();
        thisReq.mCurrent.put( "SystemFilter", "on" );
        thisReq.mCurrent.put( "mEnteredBy", "CURRENT_USER" );
        thisReq.mCurrent.put( "mFilterName", "Entered by CURRENT_USER" );
        FilterStruct fltEnteredBy = FilterStruct.populateFilterStruct( thisReq );

        // All four stores share one try, so the first failure skips the stores after it.
        try 
        {
            fltAssignedTo.store();
            flt.store();
            fltOpenCU.store();
            fltEnteredBy.store();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

    }
    
    public static void checkForFilterDefaults()
    {
         try
         {
            // filters.cfg is resolved against the process working directory, not bugDirectory. Its
            // presence keeps the defaults from being added again. The marker is written after
            // addFilterDefaults returns, even if a store inside it failed.
            File x = new File( "filters.cfg" );
            if ( x.exists() == false )
            {
                addFilterDefaults();
                BufferedWriter out = new BufferedWriter(
                    new FileWriter( x ));
                out.write( "Sys Defaults:added\n" );
                out.close();
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }
}

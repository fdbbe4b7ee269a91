package com.other;

import java.util.Enumeration;
import java.util.Hashtable;

import unnamed.AssignmentStrategy;
import unnamed.MailRule;

public class LoadBalanceAssignAlg implements AssignmentStrategy
{
	/*
		Algorithm:
		
		Walk through the list of possible assignees and find the one with
		the minimum number of open bugs assigned to them.  On a tie, the
		first one in the list is taken.
	
	*/
	
	public LoadBalanceAssignAlg()
	{
	}

	public String AssignTo(MailRule rule)
	{
		//array to hold count of open bugs assigned to each person
		int[] assignCounts = new int[rule.assignedTo.size()];
		
		//count the number of open bugs assigned to each person
		Hashtable list = BugManager.getList();
		
		for (Enumeration e = list.elements() ; e.hasMoreElements() ;)
		{
			BugStruct oneBug = (BugStruct)e.nextElement();
			int index = rule.assignedTo.indexOf(oneBug.mCurrentAssignedTo);
			if (index == -1)			
				continue;
				
			if (oneBug.mCurrentStatus.equals("Closed"))
				continue;
			
			assignCounts[index]++;
		}
		
		//find the minimum
		int minIndex = 0;
		int minValue = assignCounts[minIndex];
		for (int k=1; k < assignCounts.length; k++)
		{
			if (assignCounts[k] < minValue)
			{
				minIndex=k;
				minValue=assignCounts[k];
			}
		}
		
		//return the least loaded assignee
		return (String)rule.assignedTo.elementAt(minIndex);		
	}
	
	public String getComplexity()
	{		
		return "complex";
	}
}

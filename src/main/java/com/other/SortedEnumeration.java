package com.other;

import java.util.Enumeration;
import java.util.Vector;

import unnamed.ObjectComparator;

public class SortedEnumeration implements Enumeration
{
    public boolean descending = false;
    public ObjectComparator comparator = null;
    public Object[] elements = null;
    public int position = 0;

    /**
     * @param e The enumeration data to be sorted.
     */
    public SortedEnumeration(Enumeration e)
    {
        this(e, null, false);
    }

    /**
     * @param e The enumeration data to be sorted.
     * @param d Descending?
     */
    public SortedEnumeration(Enumeration e, boolean d)
    {
        this(e, null, d);
    }

    /**
     * @param e The enumeration data to be sorted.
     * @param c A custom object comparator.
     */
    public SortedEnumeration(Enumeration e, ObjectComparator c)
    {
        this(e, c, false);
    }

    /**
     * @param e The enumeration data to be sorted.
     * @param c A custom object comparator.
     * @param d Descending?
     */
    public SortedEnumeration(Enumeration e, ObjectComparator c, boolean d)
    {
        descending = d;
        comparator = c;
        Vector v = new Vector();
        while(e.hasMoreElements())
        {
            Object obj = e.nextElement();
            v.addElement(obj);
        }
        elements = new Object[v.size()];
        v.copyInto(elements);
        sort(elements);
    }

    /**
     * Applies a mergesort to the array o
     * @param o The array to be sorted.
     * @param lower The lower index bound in the array.
     * @param upper The upper index bound in the array.
     */
    public void sortRange(Object[] o, int lower, int upper)
    {
        if(lower == upper)
            return;
        int range = upper - lower + 1;
        int mid = (lower + upper) / 2;
        sortRange(o, lower, mid);
        sortRange(o, mid + 1, upper);
        // Merge the two sorted halves
        Object[] sorted = new Object[range];
        for(int i = 0; i < range; i++) //copy unsorted in
            sorted[i] = o[lower + i];
        // Declare the indices of the left and right partitions
        int left = 0;
        int right = mid - lower + 1;
        for(int i = 0; i < range; i++)
        {
            if(right <= upper - lower)
            {
                if(left <= mid - lower)
                {
                    if((compare(sorted[left], sorted[right]) < 0))
                        o[i + lower] = sorted[right++];
                    else
                        o[i + lower] = sorted[left++];
                }
                else
                    o[i + lower] = sorted[right++];
            }
            else
                o[i + lower] = sorted[left++];
        }
    }

    public void sort(Object[] o)
    {
        if(o.length == 0)
            return;
        else
            sortRange(o, 0, o.length - 1);
    }

    /**
     * Compares two Strings/Numbers, or any objects with the custom comparator.
     * @param o1 The element to be compared.
     * @param o2 The element to be compared with.
     * @return The compare value.
     */
    private int compare(Object o1, Object o2)
    {
        if(comparator != null)
            return(comparator.compare(o1, o2));
        else if(o1 instanceof String)
        {
            if(descending)
                return(o1.toString().compareTo(o2.toString()));
            return(o2.toString().compareTo(o1.toString()));
        }
        else if(o1 instanceof Number)
        {
            double a = ((Number)o1).doubleValue();
            double b = ((Number)o2).doubleValue();
            int result;
            if(a < b)
                result = -1;
            else if(a == b)
                result = 0;
            else
                result = 1;
            if(!descending)
                result = result * -1;
            return result;
        }
        return 0;
    }

    public boolean hasMoreElements()
    {
        if(position < elements.length)
            return true;
        else
            return false;
    }

    public Vector getAsVector()
    {
        Vector vReturn = new Vector();
        for( int i=0; i < elements.length; i++ )
        {
            vReturn.addElement(elements[i]);
        }
        return vReturn;
    }
    
    public Object nextElement()
    {
        return elements[position++];
    }
}

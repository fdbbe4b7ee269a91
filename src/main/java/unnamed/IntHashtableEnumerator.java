/*
 * Walks an IntHashEntry bucket array from the last bucket down to the first, following each chain
 * and yielding either boxed keys or values depending on keys. index counts down to the next bucket
 * to inspect, and current holds the next entry to return. hasMoreElements moves to a non-empty
 * bucket without consuming its entry.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class IntHashtableEnumerator implements Enumeration {  
    public boolean keys;  
    public int index;  
    public IntHashEntry table[];  
    public IntHashEntry current;  
  
    public IntHashtableEnumerator(IntHashEntry[] table, boolean keys) {  
        this.table = table;  
        this.keys = keys;  
        this.index = table.length;  
    }  
  
    public boolean hasMoreElements() {  
        if (current != null) {  
            return true;  
        }  
  
        while (index-- > 0) {  
            if ((current = table[index]) != null) {  
                return true;  
            }  
        }  
  
        return false;  
    }  
  
    public Object nextElement() {  
        IntHashEntry et = current;  
  
        // This lets nextElement work without a prior hasMoreElements call by scanning down on its
        // own; when nothing remains it throws NoSuchElementException.
        if (et == null) {  
            while (index-- > 0) {  
                if ((et = current = table[index]) != null) {  
                    break;  
                }  
            }  
        }  
  
        if (et != null) {  
            current = et.next;  
            return (keys ? new Integer(et.key) : et.value);  
        }  
  
        throw new NoSuchElementException("IntHashtableEnumerator");  
    }  
}

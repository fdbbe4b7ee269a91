/*
 * A bucket-chain node for IntHashtable. clone copies the node and, recursively, the rest of its
 * chain, while sharing the value objects.
 */
package unnamed;

public class IntHashEntry {  
    public int hash;  
    public int key;  
    public Object value;  
    public IntHashEntry next;  
  
    public Object clone() {  
        IntHashEntry entry = new IntHashEntry();  
        entry.hash = hash;  
        entry.key = key;  
        entry.value = value;  
        entry.next = (next != null) ? (IntHashEntry) next.clone() : null;  
  
        return entry;  
    }  
}

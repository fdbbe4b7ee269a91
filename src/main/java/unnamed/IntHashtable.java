/*
 * A Dictionary keyed by primitive int that uses separate chaining. The int key is its own hash,
 * and the bucket index is that hash with the sign bit cleared, modulo the table length. An insert
 * of a new key when count has reached threshold first rehashes to 2n+1 buckets and then retries.
 * The Object-keyed Dictionary methods unwrap Integer keys and delegate to getValue, putValue and
 * removeValue.
 */
package unnamed;

import java.util.Dictionary;
import java.util.Enumeration;

public class IntHashtable extends Dictionary implements Cloneable {  
    public IntHashEntry table[];  
    public int count;  
    public int threshold;  
    public float loadFactor;  
  
    public IntHashtable(int initialCapacity, float loadFactor) {  
        // Both values must be positive; a zero capacity would make the modulo in the index
        // computation divide by zero.
        if ((initialCapacity <= 0) || (loadFactor <= 0.0)) {  
            throw new IllegalArgumentException();  
        }  
  
        this.loadFactor = loadFactor;  
        table = new IntHashEntry[initialCapacity];  
        // With the defaults, 101 * 0.75 = 75.75 truncates to 75, so inserting a 76th distinct key
        // triggers growth.
        threshold = (int) (initialCapacity * loadFactor);  
    }  
  
    public IntHashtable() {  
        this(101, 0.75f);  
    }  
  
    public int size() {  
        return count;  
    }  
  
    public boolean isEmpty() {  
        return count == 0;  
    }  
  
    public synchronized Enumeration keys() {  
        return new IntHashtableEnumerator(table, true);  
    }  
  
    public synchronized Enumeration elements() {  
        return new IntHashtableEnumerator(table, false);  
    }  
  
    public synchronized Object getValue(int key) {  
        IntHashEntry tab[] = table;  
        int hash = key;  
        // Masking with 0x7FFFFFFF clears the sign bit so negative keys still give a non-negative
        // index.
        int index = (hash & 0x7FFFFFFF) % tab.length;  
        IntHashEntry e = tab[index];  
  
        for (; e != null; e = e.next) {  
            // Since hash is always set equal to key, both comparisons test the same thing.
            if ((e.hash == hash) && (e.key == key)) {  
                return e.value;  
            }  
        }  
  
        return null;  
    }  
    
    public Object get(Object key) {
    	// A non-Integer key raises InternalError rather than a ClassCastException.
    	if (!(key instanceof Integer)) {  
            throw new InternalError("key is not an Integer");  
        }  
        
        return getValue(((Integer) key).intValue());
    }  
  
    /**
     * putValue calls this while holding the table's lock.
     */
    public void rehash() {  
        int oldCapacity = table.length;  
        IntHashEntry oldTable[] = table;  
  
        // For example, 101 buckets become 203, and at a load factor of 0.75 the new threshold is
        // 152.
        int newCapacity = oldCapacity * 2 + 1;  
        IntHashEntry newTable[] = new IntHashEntry[newCapacity];  
  
        threshold = (int) (newCapacity * loadFactor);  
        table = newTable;  
  
        // Entries are relinked rather than copied, and each is pushed onto the head of its new
        // bucket, so chain order can change.
        for (int i = oldCapacity; i-- > 0; ) {  
            for (IntHashEntry old = oldTable[i]; old != null; ) {  
                IntHashEntry e = old;  
                old = old.next;  
  
                int index = (e.hash & 0x7FFFFFFF) % newCapacity;  
                e.next = newTable[index];  
                newTable[index] = e;  
            }  
        }  
    }  
  
    public synchronized Object putValue(int key, Object value) {  
        // Null values are refused because getValue and removeValue use null to mean that the key
        // is absent.
        if (value == null) {  
            throw new NullPointerException();  
        }  
  
        IntHashEntry tab[] = table;  
        int hash = key;  
        int index = (hash & 0x7FFFFFFF) % tab.length;  
        IntHashEntry e = tab[index];  
  
        // For an existing key, only the value is swapped and the old one is returned; count is
        // unchanged and growth is not checked.
        for (; e != null; e = e.next) {  
            if ((e.hash == hash) && (e.key == key)) {  
                Object old = e.value;  
                e.value = value;  
                return old;  
            }  
        }  
  
        // Growth is checked only for a new key, before inserting it. The retry recomputes the
        // index, because tab and index still refer to the old array.
        if (count >= threshold) {  
            rehash();  
            return putValue(key, value);  
        } else {  
            e = new IntHashEntry();  
            e.hash = hash;  
            e.key = key;  
            e.value = value;  
            // The new entry becomes the head of its bucket's chain.
            e.next = tab[index];  
            tab[index] = e;  
            ++count;  
            return null;  
        }  
    }  
    
    public Object put(Object key, Object value) {  
        if (!(key instanceof Integer)) {  
            throw new InternalError("key is not an Integer");  
        }  
  
        return putValue(((Integer) key).intValue(),value);  
    }  
  
    public synchronized Object removeValue(int key) {  
        IntHashEntry tab[] = table;  
        int hash = key;  
        int index = (hash & 0x7FFFFFFF) % tab.length;  
        IntHashEntry e = tab[index];  
        IntHashEntry prev = null;  
  
        for (; e != null; e = e.next) {  
            if ((e.hash == hash) && (e.key == key)) {  
                // To unlink, the predecessor is pointed past the entry, or the bucket itself if
                // the entry is the head.
                if (prev != null) {  
                    prev.next = e.next;  
                } else {  
                    tab[index] = e.next;  
                }  
  
                --count;  
                return e.value;  
            }  
  
            prev = e;  
        }  
  
        // An absent key returns null and leaves count unchanged.
        return null;  
    }  
    
    public Object remove(Object key) {  
        if (!(key instanceof Integer)) {  
            throw new InternalError("key is not an Integer");  
        }  
  
        return removeValue(((Integer) key).intValue());  
    }  		  
  
    public synchronized Object clone() {  
        try {  
            // super.clone copies count, threshold and loadFactor; a fresh bucket array with cloned
            // chains lets either table change without affecting the other, though the values are
            // shared.
            IntHashtable t = (IntHashtable) super.clone();  
            t.table = new IntHashEntry[table.length];  
  
            for (int i = table.length; i-- > 0; ) {  
                t.table[i] = table[i] != null ? (IntHashEntry) table[i].clone() : null;  
            }  
  
            return t;  
        } catch (CloneNotSupportedException e) {  
            throw new InternalError();  
        }  
    }  
  
    public synchronized String toString() {  
        // For an empty table max is -1 and the loop is skipped, giving "{}". Both enumerators walk
        // the buckets in the same order, so the i-th key pairs with the i-th value.
        int max = size() - 1;  
        StringBuffer buf = new StringBuffer();  
        Enumeration k = keys();  
        Enumeration e = elements();  
  
        buf.append("{");  
  
        for (int i = 0; i <= max; i++) {  
            String s1 = k.nextElement().toString();  
            String s2 = e.nextElement().toString();  
            buf.append(s1 + "=" + s2);  
  
            if (i < max) {  
                buf.append(", ");  
            }  
        }  
  
        buf.append("}");  
        return buf.toString();  
    }  
}

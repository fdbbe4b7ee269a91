package unnamed;

public class StringReplacer {
 
    /**
     * Replaces all occurances of this sequence with a substitution.
     *
     * @param str The string to search and replace...
     * @param toReplace - The String to be replaced
     * @param substitution - The String to insert as a replacement
     * @return - The passed <code>str</code> with all occurrences of <code>toReplace</code> substituted with <code>substitution</code>.
     * @throws java.lang.IllegalArgumentException - If <code>toReplace</code> is an empty string.
     */
    public static String replace(String str, String toReplace, String substitution) {
 
		int toReplaceLen = toReplace.length();
 
		if (toReplaceLen == 0) {
			// Empty to_replace causes an infinite loop.
			throw new IllegalArgumentException("String to be replaced must not be empty");
		}
 
		int idx = str.indexOf(toReplace);
 
		if (idx == -1) {
			// The string does not contain "toReplace", so nothing to replace.
			return str;
		}
 
		StringBuffer buff;
 
		if (substitution.length() >= toReplaceLen) {
			// The index will increase if substitution length >= to_replace length
 
			if (toReplace.equals(substitution)) {
				// The substitution of "toReplaceLen" by "toReplaceLen" will be the same
				// as before. If we're replacing all occurances of toReplace, then all
				// occurances of toReplace will be replaced by itself, which means that'll
				// just be the original string.
				return str;
			}
 
			buff = new StringBuffer(str.length());
		} else {
			// The string will shring.
			buff = new StringBuffer();
		}
 
		char[] chars = str.toCharArray();
		int last = 0;
 
		while (idx != -1) {
			buff.append(chars, last, idx - last);
			buff.append(substitution);
			last = idx + toReplaceLen;
			idx = str.indexOf(toReplace, last);
		}
 
		buff.append(chars, last, chars.length - last);
		return buff.toString();
	}
}

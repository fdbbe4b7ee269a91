/*
 * Orders strings in descending natural order; both arguments must be Strings.
 */
package unnamed;

public class ReverseStringComparator implements ObjectComparator
{
  public int compare(Object o1, Object o2)
  {
    String s1 = (String)o1;
    String s2 = (String)o2;
    return s2.compareTo(s1);
  }
}

/*
 * Declares a single comparison of two untyped objects, returning an int.
 */
package unnamed;

public interface ObjectComparator
{
	int compare(Object o1, Object o2);
}

/*
 * Marker interface with no members, adding nothing to LoginAction.
 */
package unnamed;

public interface SortHandler extends LoginAction
{
}

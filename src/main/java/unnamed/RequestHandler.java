/*
 * Single-method contract that takes one Request and returns nothing.
 */
package unnamed;

import com.other.Request;

public interface RequestHandler
{
	void process(Request request);
}

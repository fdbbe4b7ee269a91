/*
 * Tests input against a compiled Pattern; PatternUtil reads groups through getResult after a
 * successful match.
 */
package unnamed;

public interface PatternMatcher {
   boolean matches(String input, Pattern pattern);
   boolean matches(MatchInput input, Pattern pattern);
   MatchResult getResult();
}

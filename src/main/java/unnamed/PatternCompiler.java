/*
 * Turns an expression string into a Pattern, throwing PatternException on failure.
 */
package unnamed;

public interface PatternCompiler {
     Pattern compile(String expr) throws PatternException;
}

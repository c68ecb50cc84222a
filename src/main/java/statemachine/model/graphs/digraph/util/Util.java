/*
 * Declares an empty utility class with no members or behavior.
 */
package statemachine.model.graphs.digraph.util;

public class Util {

}

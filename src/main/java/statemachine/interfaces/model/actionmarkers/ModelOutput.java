/*
 * Marker interface with no members; bounds outputs returned by output transitions and locations.
 */
package statemachine.interfaces.model.actionmarkers;

public interface ModelOutput {
}

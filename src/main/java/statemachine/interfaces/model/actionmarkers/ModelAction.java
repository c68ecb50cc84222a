/*
 * Marker interface with no members; bounds the action carried by action transitions.
 */
package statemachine.interfaces.model.actionmarkers;

public interface ModelAction {
}

/*
 * Marker interface with no members; bounds the action carried by hidden transitions.
 */
package statemachine.interfaces.model.actionmarkers;

public interface ModelHiddenAction {
}

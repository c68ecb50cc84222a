/*
 * Marker interface with no members; bounds the hidden alphabet of an interface automaton.
 */
package statemachine.interfaces.model.actiontypemarkers;

public interface ModelHiddenActionType {
}

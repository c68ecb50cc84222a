/*
 * Marker interface with no members; bounds the alphabet of a label transition system.
 */
package statemachine.interfaces.model.actiontypemarkers;

public interface ModelActionType {
}

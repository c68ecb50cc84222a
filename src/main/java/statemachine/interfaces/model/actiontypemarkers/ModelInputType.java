/*
 * Marker interface with no members; bounds input alphabets and the input types used for lookups.
 */
package statemachine.interfaces.model.actiontypemarkers;

public interface ModelInputType {
}

/*
 * Marker interface with no members; bounds the output alphabets of Mealy, Moore and interface
 * automata.
 */
package statemachine.interfaces.model.actiontypemarkers;

public interface ModelOutputType {
}

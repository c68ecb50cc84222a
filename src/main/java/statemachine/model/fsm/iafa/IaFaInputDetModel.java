/*
 * Declares a class with no members, holding no state or behaviour.
 */
package statemachine.model.fsm.iafa;

public class IaFaInputDetModel {
}

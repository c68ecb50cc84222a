/*
 * Empty marker bounding the transition type in the action-deterministic property interfaces.
 */
package statemachine.interfaces.system.transitionmarkers;

public interface SystemActionTriggeredTransition {

}

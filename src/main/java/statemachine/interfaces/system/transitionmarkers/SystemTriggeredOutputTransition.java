/*
 * Empty marker bounding the transition type in the output property interfaces.
 */
package statemachine.interfaces.system.transitionmarkers;

public interface SystemTriggeredOutputTransition {

}

/*
 * Empty marker interface; declares no members and constrains nothing by itself.
 */
package statemachine.interfaces.system.transitionmarkers;

public interface SystemTriggeredInternalTransition {

}

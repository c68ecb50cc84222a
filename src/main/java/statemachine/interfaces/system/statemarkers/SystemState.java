/*
 * Empty marker; state type parameters in the property interfaces are bounded by it.
 */
package statemachine.interfaces.system.statemarkers;

public interface SystemState {

}

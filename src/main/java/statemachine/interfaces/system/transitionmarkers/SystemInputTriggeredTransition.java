package statemachine.interfaces.system.transitionmarkers;

/**
 * An {@link statemachine.connector.model.transitions.InputTriggeredTransition} is an edge in an {@link ExecutableSystem}
 * which gets triggered upon arrival of an {@link Input}. In a successor-pairs of {@link SystemState}s
 * which this {@link statemachine.connector.model.transitions.InputTriggeredTransition} leads to,
 * the first {@link SystemState} has a non-empty {@link Reaction} set which is associated with the {@link Input}
 * which triggered this edge.
 */
public interface SystemInputTriggeredTransition {

}

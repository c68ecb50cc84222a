package statemachine.model.fsm.conversion;

/**
 * How a model is made complete for missing inputs: by a transition to a new sink location, or by
 * a self-loop at the location itself.
 */
public enum CompleteMethod {
	SINK, LOOP
}

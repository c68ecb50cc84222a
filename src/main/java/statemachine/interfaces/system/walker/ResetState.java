package statemachine.interfaces.system.walker;

/**
 * A walker that can go back to its start state.
 */
public interface ResetState<S> {

    void resetState();
}

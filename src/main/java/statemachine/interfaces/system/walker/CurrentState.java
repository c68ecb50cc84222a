package statemachine.interfaces.system.walker;

/**
 * A walker whose current state can be read and set.
 */
public interface CurrentState<S> {

    S getState();

    void setState(S state);
}

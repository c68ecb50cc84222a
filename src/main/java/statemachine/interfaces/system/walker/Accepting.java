package statemachine.interfaces.system.walker;

/**
 * A walker that tells whether its current state accepts.
 */
public interface Accepting {

    boolean isAccepting();
}

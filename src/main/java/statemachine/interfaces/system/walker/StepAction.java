package statemachine.interfaces.system.walker;

/**
 * A walker stepped by actions of a labelled transition system.
 */
public interface StepAction<S, A> {

    /**
     * True when the action can be taken in the current state.
     */
    boolean checkActionPossible(A action);

    void stepAction(A action);
}

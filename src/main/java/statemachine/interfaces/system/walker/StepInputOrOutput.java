package statemachine.interfaces.system.walker;

/**
 * A walker stepped by inputs and outputs of an interface automaton.
 */
public interface StepInputOrOutput<S, I, O> {

    /**
     * True when the input can be taken in the current state.
     */
    boolean checkInputPossible(I input);

    boolean checkOutputPossible(O output);

    void stepInput(I input);

    void stepOutput(O output);
}

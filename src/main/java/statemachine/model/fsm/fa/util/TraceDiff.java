package statemachine.model.fsm.fa.util;

import java.util.List;
import java.util.StringJoiner;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

import statemachine.model.elements.action.InputAction;

/**
 * The word inputsSimular followed by discriminatingInput is accepted by one FA only; a null
 * discriminatingInput means the empty word is.
 */
@NonNullByDefault
public class TraceDiff {

    public final List<InputAction> inputsSimular;
    public final @Nullable InputAction discriminatingInput;
    public final boolean accepting1;
    public final boolean accepting2;

    public TraceDiff(final List<InputAction> inputsSimular, final @Nullable InputAction discriminatingInput,
            final boolean accepting1, final boolean accepting2) {
        this.inputsSimular = inputsSimular;
        this.discriminatingInput = discriminatingInput;
        this.accepting1 = accepting1;
        this.accepting2 = accepting2;
    }

    /**
     * E.g. "distinguishing inputs: ?a ?b\nmodel 1 accepts, model 2 rejects".
     */
    @Override
    public String toString() {
        final StringJoiner inputs = new StringJoiner(" ", "distinguishing inputs: ", "");
        inputsSimular.forEach(input -> inputs.add(input.toString()));
        if (discriminatingInput != null) {
            inputs.add(discriminatingInput.toString());
        }
        return inputs + "\nmodel 1 " + (accepting1 ? "accepts" : "rejects") + ", model 2 "
                + (accepting2 ? "accepts" : "rejects");
    }
}

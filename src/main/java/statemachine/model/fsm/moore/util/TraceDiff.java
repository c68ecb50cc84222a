package statemachine.model.fsm.moore.util;

import java.util.List;
import java.util.Optional;
import java.util.StringJoiner;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;

/**
 * Two models agree on inputsSimular and then differ on discriminatingInput: the outputs of the
 * locations it leads to differ, or only one model has a transition for it (empty output). A null
 * discriminatingInput means the start locations' outputs differ.
 */
@NonNullByDefault
public class TraceDiff {

    public final List<InputAction> inputsSimular;
    public final @Nullable InputAction discriminatingInput;
    public final Optional<OutputAction> output1;
    public final Optional<OutputAction> output2;

    public TraceDiff(final List<InputAction> inputsSimular, final @Nullable InputAction discriminatingInput,
            final Optional<OutputAction> output1, final Optional<OutputAction> output2) {
        this.inputsSimular = inputsSimular;
        this.discriminatingInput = discriminatingInput;
        this.output1 = output1;
        this.output2 = output2;
    }

    /**
     * E.g. "distinguishing inputs: ?a ?b\nmodel 1 outputs !x, model 2 outputs nothing".
     */
    @Override
    public String toString() {
        final StringJoiner inputs = new StringJoiner(" ", "distinguishing inputs: ", "");
        inputsSimular.forEach(input -> inputs.add(input.toString()));
        if (discriminatingInput != null) {
            inputs.add(discriminatingInput.toString());
        }
        return inputs + "\nmodel 1 outputs " + output1.map(Object::toString).orElse("nothing") + ", model 2 outputs "
                + output2.map(Object::toString).orElse("nothing");
    }
}

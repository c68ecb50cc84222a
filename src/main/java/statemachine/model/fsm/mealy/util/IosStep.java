package statemachine.model.fsm.mealy.util;

import java.util.List;
import java.util.StringJoiner;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.LocationState;

/**
 * One step of a trace: from source, input gives output and leads to destination.
 */
@NonNullByDefault
public class IosStep {

    public final LocationState source;
    public final InputAction input;
    public final OutputAction output;
    public final LocationState destination;

    public IosStep(final LocationState source, final InputAction input, final OutputAction output,
            final LocationState destination) {
        this.source = source;
        this.input = input;
        this.output = output;
        this.destination = destination;
    }

    /**
     * The outputs separated by spaces, e.g. "x y"; verbose adds the inputs and locations, e.g.
     * "q0 a/x q1 b/y q0". An empty trace gives "".
     */
    public static String traceToString(final List<IosStep> steps, final boolean verbose) {
        final StringJoiner joiner = new StringJoiner(" ");
        if (verbose && !steps.isEmpty()) {
            joiner.add(steps.get(0).source.getId());
        }
        for (IosStep step : steps) {
            if (verbose) {
                joiner.add(step.input.getName() + "/" + step.output.getName()).add(step.destination.getId());
            } else {
                joiner.add(step.output.getName());
            }
        }
        return joiner.toString();
    }
}

/*
 * Looks up, from a start state and a specific output, the system-triggered output transition for
 * that output, if any.
 */
package statemachine.interfaces.system.properties;

import java.util.Optional;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.actionmarkers.SystemOutput;
import statemachine.interfaces.system.statemarkers.SystemState;
import statemachine.interfaces.system.transitionmarkers.SystemTriggeredOutputTransition;

@NonNullByDefault
public interface OutputDeterministic<S extends SystemState,
        O extends SystemOutput,
        T extends SystemTriggeredOutputTransition> {

    /**
     * An empty Optional means that output has no transition from the given state.
     */
    @DeterministicFunction
    Optional<T> getSystemTransition(S start, O output);
}

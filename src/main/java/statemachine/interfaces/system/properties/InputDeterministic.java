/*
 * Looks up, from a start state and an input, the input-triggered transition that fires, if any.
 */
package statemachine.interfaces.system.properties;

import java.util.Optional;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.actionmarkers.SystemInput;
import statemachine.interfaces.system.statemarkers.SystemState;
import statemachine.interfaces.system.transitionmarkers.SystemInputTriggeredTransition;

@NonNullByDefault
public interface InputDeterministic<S extends SystemState,
        I extends SystemInput,
        T extends SystemInputTriggeredTransition> {

    /**
     * Returns an empty Optional, never null, when the input triggers nothing from that state.
     */
    @DeterministicFunction
    Optional<T> getTriggeredTransition(S start, I input);
}

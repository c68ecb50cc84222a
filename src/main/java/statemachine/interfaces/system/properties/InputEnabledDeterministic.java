/*
 * Looks up, from a start state and an input, the single input-triggered transition that fires.
 */
package statemachine.interfaces.system.properties;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.actionmarkers.SystemInput;
import statemachine.interfaces.system.statemarkers.SystemState;
import statemachine.interfaces.system.transitionmarkers.SystemInputTriggeredTransition;

/**
 * NonNullByDefault forbids a null result, so every state and input pair must map to a transition.
 */
@NonNullByDefault
public interface InputEnabledDeterministic<S extends SystemState,
        I extends SystemInput,
        T extends SystemInputTriggeredTransition> {

    // Guaranteed that there is a non-empty set of transitions
    @DeterministicFunction
    T getTriggeredTransition(S start, I input);
}

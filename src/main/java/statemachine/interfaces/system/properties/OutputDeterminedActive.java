/*
 * Gives, from a start state alone, the one output transition the system takes on its own.
 */
package statemachine.interfaces.system.properties;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.statemarkers.SystemState;
import statemachine.interfaces.system.transitionmarkers.SystemTriggeredOutputTransition;

/**
 * Unlike OutputDetermined, the result is not wrapped in Optional and may not be null.
 */
@NonNullByDefault
public interface OutputDeterminedActive<S extends SystemState,
        T extends SystemTriggeredOutputTransition> {

    // Guaranteed that there is a non-empty set of transitions
    @DeterministicFunction
    T getSystemTriggeredOutputTransition(S start);
}

/*
 * Looks up which input-triggered transition, if any, fires from a state for a given TIV value,
 * passed as the transition's outgoing time interval.
 */
package statemachine.interfaces.system.properties;

import java.util.Optional;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.statemarkers.SystemState;
import statemachine.interfaces.system.transitionmarkers.SystemInputTriggeredTransition;

@NonNullByDefault
public interface TimeoutDeterministic<S extends SystemState,
        TIV,
        T extends SystemInputTriggeredTransition> {

    /**
     * Empty when no timeout transition applies.
     */
    @DeterministicFunction
    Optional<T> getSystemTimeoutTransition(S start, TIV transitionOutgoingTimeInterval);
}

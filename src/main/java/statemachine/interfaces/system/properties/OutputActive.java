/*
 * Gives, for a start state, the set of output transitions the system can take on its own.
 */
package statemachine.interfaces.system.properties;

import java.util.Set;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.statemarkers.SystemState;
import statemachine.interfaces.system.transitionmarkers.SystemTriggeredOutputTransition;

/**
 * The one item DeterministicFunction demands is the set itself, which may hold several
 * transitions.
 */
@NonNullByDefault
public interface OutputActive<S extends SystemState,
        T extends SystemTriggeredOutputTransition> {

    // Guaranteed that there is a non-empty set of transitions
    @DeterministicFunction
    @NonEmpty
    Set<T> getSystemTriggeredOutputTransitions(S start);
}

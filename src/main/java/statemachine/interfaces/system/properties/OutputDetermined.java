/*
 * Gives, from a start state alone, the one output transition the system takes on its own, if any.
 */
package statemachine.interfaces.system.properties;

import java.util.Optional;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.statemarkers.SystemState;
import statemachine.interfaces.system.transitionmarkers.SystemTriggeredOutputTransition;

@NonNullByDefault
public interface OutputDetermined<S extends SystemState,
        T extends SystemTriggeredOutputTransition> {

    /**
     * Empty Optional when no output transition leaves that state.
     */
    @DeterministicFunction
    Optional<T> getSystemTriggeredOutputTransition(S start);
}

/*
 * Looks up, from a start state and an action, the action-triggered transition that fires, if any.
 */
package statemachine.interfaces.system.properties;

import java.util.Optional;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.actionmarkers.SystemAction;
import statemachine.interfaces.system.statemarkers.SystemState;
import statemachine.interfaces.system.transitionmarkers.SystemActionTriggeredTransition;

@NonNullByDefault
public interface ActionDeterministic<S extends SystemState,
        A extends SystemAction,
        T extends SystemActionTriggeredTransition> {

    /**
     * An empty Optional means no transition applies; the result is never null under
     * NonNullByDefault.
     */
    @DeterministicFunction
    Optional<T> getTriggeredTransition(S start, A action);
}

/*
 * Looks up, from a start state and an action, the single action-triggered transition that fires.
 */
package statemachine.interfaces.system.properties;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.actionmarkers.SystemAction;
import statemachine.interfaces.system.statemarkers.SystemState;
import statemachine.interfaces.system.transitionmarkers.SystemActionTriggeredTransition;

/**
 * NonNullByDefault makes the result non-null, so callers need no empty-case handling, unlike
 * ActionDeterministic.
 */
@NonNullByDefault
public interface ActionEnabledDeterministic<S extends SystemState,
        A extends SystemAction,
        T extends SystemActionTriggeredTransition> {

    // Guaranteed that there is a non-empty set of transitions
    T getTriggeredTransition(S start, A action);
}

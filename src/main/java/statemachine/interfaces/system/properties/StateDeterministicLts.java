/*
 * Maps a start state and an action directly to the single next state.
 */
package statemachine.interfaces.system.properties;

import statemachine.interfaces.system.actionmarkers.SystemAction;
import statemachine.interfaces.system.statemarkers.SystemState;

public interface StateDeterministicLts<S extends SystemState,
        A extends SystemAction> {

    @DeterministicFunction
    S getSystemsNextState(S start, A action);

}

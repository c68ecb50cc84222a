/*
 * Maps a state plus either an input or an output to one next state, and inherits the
 * NoHiddenBehavior marker.
 */
package statemachine.interfaces.system.properties;

import statemachine.interfaces.system.actionmarkers.SystemInput;
import statemachine.interfaces.system.actionmarkers.SystemOutput;
import statemachine.interfaces.system.statemarkers.SystemState;

public interface StateDeterministic<S extends SystemState,
        I extends SystemInput,
        O extends SystemOutput> extends NoHiddenBehavior {

    @DeterministicFunction
    S getSystemsNextState(S start, I input);

    @DeterministicFunction
    S getSystemsNextState(S start, O output);

}

package statemachine.interfaces.system.execution;

import statemachine.interfaces.system.actionmarkers.SystemInput;
import statemachine.interfaces.system.actionmarkers.SystemOutput;

/**
 * Interface to execute a single {@link Input} and retrieve a single corresponding {@link Output}.
 * Interface to set a {@link OutputListener} which is called for every produced output.
 *
 * Only works on i-enabled & deterministic {@link ExecutableSystem}.
 */
public interface SendInputGetOutputListenOutput<I extends SystemInput, O extends SystemOutput> {

    /**
     * The direct result is one output; the listener from setOnOutputListener additionally receives
     * every produced output of type O.
     */
    O sendInput(I input);

    void setOnOutputListener(OutputListener<O> listener);

}

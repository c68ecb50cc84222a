package statemachine.interfaces.system.execution;

import statemachine.interfaces.system.actionmarkers.SystemInput;
import statemachine.interfaces.system.actionmarkers.SystemOutput;

/**
 * Interface to execute a single {@link Input} and set a {@link OutputListener} to retrieve a set of corresponding
 * {@link Output}s which may arrive over time.
 * Only works on i-enabled & deterministic {@link ExecutableSystem}.
 */
public interface SendInputListenOutput<I extends SystemInput, O extends SystemOutput> {
    /**
     * Nothing is returned; outputs reach the caller only through the listener, possibly later and
     * several per input.
     */
    void sendInput(I input);

    void setOnOutputListener(OutputListener<O> listener);
}

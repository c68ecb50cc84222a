package statemachine.interfaces.system.execution;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.actionmarkers.SystemInput;
import statemachine.interfaces.system.actionmarkers.SystemOutput;

/**
 * Interface to execute a single {@link Input} and retrieve a single corresponding {@link Output}.
 * Only works on i-enabled & deterministic {@link ExecutableSystem}.
 */
@NonNullByDefault
public interface SendInputOrProbeOutput {

    boolean sendInput(SystemInput input);

    /**
     * Unlike the optional variant, probing must always return an output, since the result is
     * non-null.
     */
    SystemOutput probeOutput();

}

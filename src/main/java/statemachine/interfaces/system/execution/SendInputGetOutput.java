package statemachine.interfaces.system.execution;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.actionmarkers.SystemInput;
import statemachine.interfaces.system.actionmarkers.SystemOutput;

/**
 * Interface to execute a single {@link Input} and retrieve a single corresponding {@link Output}.
 * Only works on i-enabled & deterministic {@link ExecutableSystem}.
 */
@NonNullByDefault
public interface SendInputGetOutput {

    /**
     * Non-null under NonNullByDefault, so every input must yield exactly one output; there is no
     * empty result.
     */
    SystemOutput sendInput(SystemInput input);

}

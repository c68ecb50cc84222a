package statemachine.interfaces.system.execution;

import java.util.Optional;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.actionmarkers.SystemInput;
import statemachine.interfaces.system.actionmarkers.SystemOutput;

/**
 * Interface to execute a single {@link Input} and retrieve a single corresponding optional {@link Output}.
 * Only works on i-deterministic {@link ExecutableSystem}.
 */
@NonNullByDefault
public interface SendInputOrProbeOptionalOutput {

    /**
     * Sending and reading are split; outputs are fetched separately with probeOutput, which may
     * return empty.
     */
    boolean sendInput(SystemInput input);

    Optional<SystemOutput> probeOutput();
}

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
public interface SendInputGetOptionalOutput {

    /**
     * An empty Optional lets an input produce no output, unlike SendInputGetOutput, which must
     * always return one.
     */
    Optional<SystemOutput> sendInput(SystemInput input);

}

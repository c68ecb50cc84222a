package statemachine.interfaces.system.execution;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.actionmarkers.SystemAction;

/**
 * Interface to execute a single {@link SystemAction}. Only works on l-deterministic {@link ExecutableSystem} (As
 * observe isn't supported yet this is not checked, but otherwise it does not work.)
 */
@NonNullByDefault
public interface SendAction {

    /**
     * Takes a general SystemAction; SystemInput and SystemOutput do not extend it, so they need it
     * separately.
     */
    boolean sendAction(SystemAction action);

}

package statemachine.interfaces.system.actionmarkers;

/**
 * An Output is an {@link SystemAction} that can be requested from the environment.
 */
public interface SystemOutput {
}

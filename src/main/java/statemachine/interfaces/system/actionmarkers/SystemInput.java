package statemachine.interfaces.system.actionmarkers;

/**
 * An Input is an {@link SystemAction} which can only be triggered by the environment.
 */
public interface SystemInput {

}

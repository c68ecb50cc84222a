package statemachine.interfaces.system.execution;

/**
 * Lifecycle control only; no method reports whether the system is running.
 */
public interface StartInterrupt {

    /**
     * @brief Starts the execution of an @{link ExecutableSystem}.
     * This must be called first, before executing actions like @{link SendInputGetOutput::sendInput}.
     */
    void start();

    /**
     * Interrupt the execution.
     */
    void interrupt();

}

package statemachine.interfaces.system.execution;

import statemachine.interfaces.system.actionmarkers.SystemOutput;

/**
 * Typed per output kind O; called once for each single output produced.
 */
public interface OutputListener<O extends SystemOutput> {

    /**
     * Function which can be overriden to be called whenever a single output is produced by the {@link ExecutableSystem} which
     * has this function registered as a listener.
     */
    void onOutput(O output);

}

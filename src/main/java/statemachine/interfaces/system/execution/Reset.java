/*
 * Declares one operation, reset, taking no arguments and returning nothing.
 */
package statemachine.interfaces.system.execution;

public interface Reset {

    void reset();

}

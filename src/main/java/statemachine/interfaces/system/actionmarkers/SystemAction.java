package statemachine.interfaces.system.actionmarkers;

/**
 * Abstract System actions are inputs and outputs, or system-defined actions that
 * do not have a notion of inputs or outputs.
 * Note: This does not create a hierarchy - Input and Output are not an actual class
 * structure.
 * <p>
 * Actions can be used to take the place of Inputs or Outputs in contexts where a
 * notion of inputs and outputs does not exist.
 */
public interface SystemAction {
}

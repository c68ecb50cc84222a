package statemachine.interfaces.model.actionmarkers;

/**
 * ModelInput can be used either as empty marker interface or carries data using fields.
 */
public interface ModelInput {
}

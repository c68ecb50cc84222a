package statemachine.gui.viewmodel;

import statemachine.model.conversion.serialization.ModelType;

/**
 * Exception that can be thrown when Statemachine will attempt to load a file.
 *
 * <p>
 * This exception is a special kind that knows what file it is playing with and
 * the expectations of the caller, so that a more meaningful error message can
 * be presented to users.
 *
 */
public class DotParseException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final String filename;
    private final ModelType modelType;

    public DotParseException(String filename, ModelType modelType, Throwable cause) {
        super(createMessage(filename, modelType, cause), cause);
        this.filename = filename;
        this.modelType = modelType;
    }

    private static String createMessage(String filename, ModelType modelType, Throwable cause) {
        // cause must be non-null. A cause without a message shows as "null" in the text.
        return "could not parse '" + filename + "' as a " + modelType + " model: " + cause.getMessage();
    }

    public String getFilename() {
        return filename;
    }

    public ModelType getModelType() {
        return modelType;
    }
}

package statemachine.gui.viewmodel;

import java.util.EnumSet;
import java.util.Set;

import statemachine.model.conversion.serialization.ModelType;

/** A characteristic that can hold of a model: a property a modeler may
 * {@linkplain ModelSpecification#setDeclared(ModelProperty, boolean) declare},
 * or one a model is analyzed for.
 *
 * <p>Which properties apply depends on the {@link ModelType}; see
 * {@link #applicableTo(ModelType)}.</p> */
public enum ModelProperty {
    INPUT_DETERMINISTIC("Input-deterministic"),
    INPUT_ENABLED("Input-enabled"),
    OUTPUT_DETERMINISTIC("Output-deterministic"),
    ACTION_DETERMINISTIC("Action-deterministic");

    private final String displayName;

    ModelProperty(String displayName) {
        this.displayName = displayName;
    }

    /** The property's name as shown to the modeler. */
    public String displayName() {
        return displayName;
    }

    /** The properties that may hold of a model of the given type. */
    public static Set<ModelProperty> applicableTo(ModelType modelType) {
        // A null model type throws NullPointerException at this switch. Each call returns a fresh
        // mutable EnumSet, so a caller may change it without affecting others.
        switch (modelType) {
            case FA:
            case MOORE:
                return EnumSet.of(INPUT_DETERMINISTIC, INPUT_ENABLED);
            // Mealy has the same applicable properties as FA and Moore.
            case MEALY:
                return EnumSet.of(INPUT_DETERMINISTIC, INPUT_ENABLED);
            case IA:
                return EnumSet.of(INPUT_DETERMINISTIC, OUTPUT_DETERMINISTIC);
            case LTS:
                return EnumSet.of(ACTION_DETERMINISTIC);
            // Any other model type has no applicable properties.
            default:
                return EnumSet.noneOf(ModelProperty.class);
        }
    }
}

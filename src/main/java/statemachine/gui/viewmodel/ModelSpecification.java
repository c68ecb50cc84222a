package statemachine.gui.viewmodel;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/** Specified characteristics: which {@link ModelProperty properties} the
 * modeler <em>declares</em> the model has. */
public final class ModelSpecification {

    private final Set<ModelProperty> declared;

    ModelSpecification(Set<ModelProperty> declared) {
        // EnumSet.copyOf throws on an empty collection that is not an EnumSet, hence the noneOf
        // substitute. The copy also keeps setDeclared from changing the caller's set.
        this.declared = EnumSet.copyOf(declared.isEmpty() ? EnumSet.noneOf(ModelProperty.class) : declared);
    }

    /** Whether the model is declared to have the property. */
    public boolean isDeclared(ModelProperty property) {
        return declared.contains(property);
    }

    /** The declared properties (unmodifiable). */
    public Set<ModelProperty> getDeclaredProperties() {
        // This is a live view, so later setDeclared calls show through it.
        return Collections.unmodifiableSet(declared);
    }

    /** Sets a single declaration; a no-op when already in that state. */
    void setDeclared(ModelProperty property, boolean isDeclared) {
        if (isDeclared) {
            this.declared.add(property);
        } else {
            this.declared.remove(property);
        }
    }
}

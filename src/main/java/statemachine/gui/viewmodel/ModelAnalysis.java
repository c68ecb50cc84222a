package statemachine.gui.viewmodel;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/** Result of analyzing a model: which {@link ModelProperty properties} it
 * satisfies. */
public final class ModelAnalysis {

    /**
     * One shared instance serves every empty result.
     */
    private static final ModelAnalysis EMPTY = new ModelAnalysis(EnumSet.noneOf(ModelProperty.class));

    private final Set<ModelProperty> satisfied;

    private ModelAnalysis(Set<ModelProperty> satisfied) {
        this.satisfied = Collections.unmodifiableSet(satisfied);
    }

    static ModelAnalysis of(Set<ModelProperty> satisfied) {
        // Empty input goes to EMPTY because EnumSet.copyOf throws on an empty collection that is
        // not itself an EnumSet. Otherwise the copy keeps the caller's set from changing this
        // result.
        return satisfied.isEmpty() ? EMPTY : new ModelAnalysis(EnumSet.copyOf(satisfied));
    }

    static ModelAnalysis empty() {
        return EMPTY;
    }

    /** Whether the model satisfies the property. */
    public boolean isSatisfied(ModelProperty property) {
        return satisfied.contains(property);
    }

    /** The properties the model satisfies (unmodifiable). */
    public Set<ModelProperty> getSatisfiedProperties() {
        return satisfied;
    }
}

/*
 * Declares a builder over matching location and transition types; each setter returns a
 * BaseImmutableBuilder, which lets calls be chained.
 */
package statemachine.interfaces.model;

import statemachine.interfaces.model.locations.ModelLocation;
import statemachine.interfaces.model.transitions.ModelTransition;

public interface BaseImmutableBuilder<L extends ModelLocation, T extends ModelTransition<L>> {

    BaseImmutableBuilder setStartLocation(L startLocation);

    BaseImmutableBuilder addTransition(T transition);



}

/*
 * Shared core of the directed graph models: a builder gathers locations, transitions and a
 * by-source index, which the model then takes over. Self-loop and parallel checks happen as each
 * transition is added, while acyclicity is checked only on a built model by verifyAcyclic. A
 * subclass build must call baseBuild before the constructor, since the built sets are null until
 * then.
 */
package statemachine.model.graphs.digraph;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jdt.annotation.NonNull;
import org.javatuples.Pair;

import statemachine.interfaces.model.BaseImmutableBuilder;
import statemachine.model.algorithm.DetermineSCC;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.DiGraphTransition;

/**
 * Base for directed graph models: each transition is indexed under its source, so a location maps
 * to its outgoing transitions.
 */
public abstract class DiGraphBaseModel implements DiGraphModelInterface {

	/**
	 * Setting the start location does not add it to locations, so it is missing from getLocations
	 * unless a transition or addLocation adds it.
	 */
	private final Optional<GraphLocation> startLocation;
	private final ImmutableSet<GraphLocation> locations;
	private final ImmutableSet<DiGraphTransition> transitions;
	/**
	 * Holds outgoing transitions only; a location without any has no key here, and get then yields
	 * an empty set.
	 */
	protected final ImmutableSetMultimap<GraphLocation, DiGraphTransition> loc2trans;

	public abstract static class ImmutableBuilder<M extends DiGraphBaseModel>
			implements BaseImmutableBuilder<GraphLocation, DiGraphTransition> {
		protected Optional<GraphLocation> startLocation = Optional.empty();
		protected ImmutableSet<GraphLocation> locations;
		protected ImmutableSet<DiGraphTransition> transitions;
		protected ImmutableSetMultimap<GraphLocation, DiGraphTransition> loc2trans;
		/**
		 * These builders drop duplicates by equals and keep first-insertion order, so an equal
		 * location or transition added twice is stored once.
		 */
		protected ImmutableSet.Builder<GraphLocation> locationsBuilder = ImmutableSet.builder();
		protected ImmutableSet.Builder<DiGraphTransition> transitionsBuilder = ImmutableSet.builder();
		protected ImmutableSetMultimap.Builder<GraphLocation, DiGraphTransition> loc2transBuilder = ImmutableSetMultimap
				.builder();
		/** Rules of the subclass: whether a second transition with the same source and destination, or a self-loop, is allowed. */
		protected boolean allowParallel = true;
		protected boolean allowSelfLoops = true;
		/**
		 * Every added source-destination pair, recorded even when parallel transitions are
		 * allowed; DiGraphModel's builder reads it to skip duplicates.
		 */
		protected HashSet<Pair<GraphLocation, GraphLocation>> locationPairs = new HashSet<>();

		@Override
		public ImmutableBuilder<M> setStartLocation(GraphLocation startLocation) {
			this.startLocation = Optional.of(startLocation);
			return this;
		}
		public Optional<GraphLocation> getStartLocation() {
			return startLocation;
		}
		public ImmutableBuilder<M> addLocation(GraphLocation location) {
			locationsBuilder.add(location);
			return this;
		}
		/**
		 * Every other add method ends here, so the rules of the subclass are checked in this one.
		 */
		@Override
		public ImmutableBuilder<M> addTransition(DiGraphTransition transition) {
			// Checked before the pair is recorded, so a rejected self-loop leaves locationPairs
			// unchanged.
			if (!allowSelfLoops && transition.getSource().equals(transition.getDestination())) {
				throw new RuntimeException("error in " + getClass().getEnclosingClass().getSimpleName() + " model; no self-loops allowed; use a MultiDiGraphModel instead.");
			}
			// Because of the && order, add runs first and records the pair in every case. With
			// allowParallel false, a->b passes, a second a->b throws, and b->a passes.
			if (!locationPairs.add(new Pair<>(transition.getSource(), transition.getDestination())) && !allowParallel) {
				throw new RuntimeException("error in " + getClass().getEnclosingClass().getSimpleName() + " model; no two transitions with same source and destination allowed; use a MultiDiGraphModel instead.");
			}
			// Both ends become locations, so addLocation is only needed for a location without
			// transitions.
			locationsBuilder.add(transition.getSource(), transition.getDestination());
			transitionsBuilder.add(transition);
			loc2transBuilder.put(transition.getSource(), transition);
			return this;
		}
		public ImmutableBuilder<M> addTransition(GraphLocation src, GraphLocation dst) {
			return addTransition(new DiGraphTransition(src, dst));
		}
		public ImmutableBuilder<M> addTransition(GraphLocation src, GraphLocation dst, Map<String, String> attributes) {
			return addTransition(new DiGraphTransition(src, dst, attributes));
		}

		/** common build step */
		protected void baseBuild() {
			locations = locationsBuilder.build();
			transitions = transitionsBuilder.build();
			loc2trans = loc2transBuilder.build();
		}

		public abstract M build();
	}

	/**
	 * Throws when the model has a cycle, a self-loop included.
	 */
	protected static <M extends DiGraphBaseModel> M verifyAcyclic(M model) {
		// Self-loops are tested separately because a location with a loop to itself still forms a
		// component of size one, which the test below does not count.
		boolean selfLoop = model.getModelTransitions().stream().anyMatch(t -> t.getSource().equals(t.getDestination()));
		// The search starts at the first location in insertion order; a model with no locations
		// yields false and passes.
		if (selfLoop || model.getLocations().stream().findFirst()
				.map(start -> DetermineSCC.execute(model, start).stream().anyMatch(scc -> scc.size() > 1)).orElse(false)) {
			throw new RuntimeException("error in " + model.getClass().getSimpleName() + " model; the model has a cycle");
		}
		return model;
	}

	protected DiGraphBaseModel(ImmutableBuilder<?> builder) {
		this.startLocation = builder.startLocation;
		this.locations = builder.locations;
		this.transitions = builder.transitions;
		this.loc2trans = builder.loc2trans;
	}

	@Override
	public Optional<GraphLocation> getStartLocation() {
		return startLocation;
	}
	@Override
	public @NonNull ImmutableSet<@NonNull GraphLocation> getLocations() {
		return locations;
	}
	@Override
	public @NonNull ImmutableSet<@NonNull DiGraphTransition> getModelTransitions() {
		return transitions;
	}
	@Override
	public @NonNull ImmutableSet<@NonNull DiGraphTransition> getModelTransitions(@NonNull GraphLocation location) {
		return loc2trans.get(location);
	}

}

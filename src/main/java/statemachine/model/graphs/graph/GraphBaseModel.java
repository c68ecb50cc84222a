/*
 * Holds an immutable undirected graph made of a set of locations, a set of transitions, an index
 * from each location to every transition touching it, and an optional start location. A subclass
 * fills the nested builder, calls baseBuild to freeze the three collections, and then passes the
 * builder to the protected constructor. That constructor copies the frozen references into final
 * fields, so the model does not change after construction.
 */
package statemachine.model.graphs.graph;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;

import org.eclipse.jdt.annotation.NonNull;
import org.javatuples.Pair;

import statemachine.interfaces.model.BaseImmutableBuilder;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.transition.GraphTransition;

public abstract class GraphBaseModel implements GraphModelInterface {

	private final Optional<GraphLocation> startLocation;
	private final ImmutableSet<GraphLocation> locations;
	private final ImmutableSet<GraphTransition> transitions;
	/**
	 * Each transition is stored under both of its endpoints, so a lookup by either end finds it; a
	 * self-loop is stored once, since a set multimap keeps one copy of an equal key-value pair.
	 */
	protected final ImmutableSetMultimap<GraphLocation, GraphTransition> loc2trans;

	public abstract static class ImmutableBuilder
			implements BaseImmutableBuilder<GraphLocation, GraphTransition> {
		protected Optional<GraphLocation> startLocation = Optional.empty();
		protected ImmutableSet<GraphLocation> locations;
		protected ImmutableSet<GraphTransition> transitions;
		/**
		 * These stay null until baseBuild runs; the model constructor reads them, so a subclass
		 * build must call baseBuild before constructing.
		 */
		protected ImmutableSetMultimap<GraphLocation, GraphTransition> loc2trans;
		/**
		 * Set builders drop duplicates, so adding the same location or an equal transition twice
		 * leaves one entry.
		 */
		protected ImmutableSet.Builder<GraphLocation> locationsBuilder = ImmutableSet.builder();
		protected ImmutableSet.Builder<GraphTransition> transitionsBuilder = ImmutableSet.builder();
		protected ImmutableSetMultimap.Builder<GraphLocation, GraphTransition> loc2transBuilder = ImmutableSetMultimap
				.builder();

		@Override
		public ImmutableBuilder setStartLocation(GraphLocation startLocation) {
			// Optional.of rejects null, and the start location is not added to the location set
			// here.
			this.startLocation = Optional.of(startLocation);
			return this;
		}
		public ImmutableBuilder addLocation(GraphLocation location) {
			locationsBuilder.add(location);
			return this;
		}
		/**
		 * Both endpoints are registered as locations, so no separate addLocation call is needed
		 * for them.
		 */
		public ImmutableBuilder addTransition(GraphLocation one, GraphLocation two) {
			locationsBuilder.add(one, two);
			GraphTransition transition = new GraphTransition(one, two);
			transitionsBuilder.add(transition);
			loc2transBuilder.put(one, transition);
			loc2transBuilder.put(two, transition);
			return this;
		}
		@Override
		public ImmutableBuilder addTransition(GraphTransition transition) {
			// The endpoints come from the given transition, and that same object is stored instead
			// of a newly created one.
			Pair<GraphLocation, GraphLocation> pair = transition.getLocations();
			GraphLocation one = pair.getValue0();
			GraphLocation two = pair.getValue1();
			locationsBuilder.add(one, two);
			transitionsBuilder.add(transition);
			loc2transBuilder.put(one, transition);
			loc2transBuilder.put(two, transition);
			return this;
		}
		public ImmutableBuilder addTransition(GraphLocation one, GraphLocation two, Map<String, String> attributes) {
			locationsBuilder.add(one, two);
			GraphTransition transition = new GraphTransition(one, two, attributes);
			transitionsBuilder.add(transition);
			loc2transBuilder.put(one, transition);
			loc2transBuilder.put(two, transition);
			return this;
		}

		/* 
		 * add all transitions from the provided model to this builder
		 */
		protected ImmutableBuilder addFromGraphModel(GraphModelInterface model) {
			// Each transition is copied through the two-location addTransition, so an override of
			// it in a subclass builder also applies to the copied transitions.
			for(GraphTransition transition: model.getModelTransitions()) {
				Pair<GraphLocation, GraphLocation> pair = transition.getLocations();
				addTransition(pair.getValue0(), pair.getValue1());
			}
			return this;
		}

		/** common build step */
		protected void baseBuild() {
			// Building does not clear the builders, so calling this again yields collections with
			// everything added so far.
			locations = locationsBuilder.build();
			transitions = transitionsBuilder.build();
			loc2trans = loc2transBuilder.build();
		}
	}

	protected GraphBaseModel(ImmutableBuilder builder) {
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
	public @NonNull ImmutableSet<@NonNull GraphTransition> getModelTransitions() {
		return transitions;
	}
	@Override
	public @NonNull ImmutableSet<@NonNull GraphTransition> getModelTransitions(@NonNull GraphLocation location) {
		// For a location with no transitions, or one not in the model, the multimap returns an
		// empty set rather than null.
		return loc2trans.get(location);
	}

	@Override
	public String toString() {
		StringJoiner joiner = new StringJoiner("\n");
		joiner.add("locations:");
		for(GraphLocation location: getLocations()) {
			joiner.add(location.toString());
		}
		joiner.add("transitions:");
		for(GraphTransition transition: getModelTransitions()) {
			joiner.add(transition.toString());
		}
		// The empty final element makes the text end with a newline; for locations a and b and
		// transition t the result is "locations:\na\nb\ntransitions:\nt\n".
		joiner.add("");
		return joiner.toString();
	}

}

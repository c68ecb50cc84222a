/*
 * Holds an immutable interface automaton whose input, output and hidden transitions are kept in
 * three multimaps keyed by source location. A subclass builder takes transitions through
 * addTransition or addFromIaModel, which sorts each by kind and records both endpoints as
 * locations. baseBuild then freezes the accumulating builders into the builder's fields, and the
 * subclass constructor passes the builder here to copy them. Queries either read one multimap or
 * join all three, and the alphabets and start state are derived on each call from the transitions
 * and the constants.
 */
package statemachine.model.efsm.ia;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import org.antlr.symtab.VariableSymbol;
import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.BaseImmutableBuilder;
import statemachine.model.elements.action.DataHiddenActionType;
import statemachine.model.elements.action.DataInputActionType;
import statemachine.model.elements.action.DataOutputActionType;
import statemachine.model.elements.action.Value;
import statemachine.model.elements.location.Location;
import statemachine.model.elements.state.ExtendedState;
import statemachine.model.elements.transition.BaseDirectedTransition;
import statemachine.model.elements.transition.SymbolicHiddenTransition;
import statemachine.model.elements.transition.SymbolicInputTransition;
import statemachine.model.elements.transition.SymbolicOutputTransition;

/**
 * Immutable extended IA. Every field comes from a builder after baseBuild has run. The alphabets
 * hold the data action types of the symbolic actions on the transitions.
 */
@NonNullByDefault
public abstract class IaBaseModel implements IaModel {

	private final Location startLocation;
	private final ImmutableSet<Location> locations;
	/**
	 * Empty unless addFromIaModel or a subclass replaced it; getStartState uses these as the whole
	 * initial valuation.
	 */
	private final ImmutableMap<VariableSymbol, Value> constants;
	/**
	 * Keyed by source, so each per-location query returns outgoing transitions; each added
	 * transition lands in one of these three maps.
	 */
	protected final ImmutableSetMultimap<Location, SymbolicInputTransition> loc2inputtrans;
	protected final ImmutableSetMultimap<Location, SymbolicOutputTransition> loc2outputtrans;
	protected final ImmutableSetMultimap<Location, SymbolicHiddenTransition> loc2hiddentrans;

	/**
	 * Locations come only from transition endpoints. Subclass build methods must call baseBuild
	 * before constructing the model, because the constructor only copies the built fields.
	 */
	public static abstract class ImmutableBuilder implements BaseImmutableBuilder<Location, BaseDirectedTransition<Location>> {

		/**
		 * Null until setStartLocation or addFromIaModel sets it.
		 */
		protected Location startLocation;
		protected ImmutableMap<VariableSymbol, Value> constants = ImmutableMap.of();
		/**
		 * Set by baseBuild, together with the three multimaps below; null before that.
		 */
		protected ImmutableSet<Location> locations;
		protected ImmutableSetMultimap<Location, SymbolicInputTransition> loc2inputtrans;
		protected ImmutableSetMultimap<Location, SymbolicOutputTransition> loc2outputtrans;
		protected ImmutableSetMultimap<Location, SymbolicHiddenTransition> loc2hiddentrans;

		/**
		 * Accumulators: duplicate locations and duplicate location-transition pairs are dropped,
		 * and insertion order is kept.
		 */
		protected ImmutableSet.Builder<Location> locationsBuilder = ImmutableSet.builder();
		protected ImmutableSetMultimap.Builder<Location, SymbolicInputTransition> loc2inputtransBuilder = ImmutableSetMultimap.builder();
		protected ImmutableSetMultimap.Builder<Location, SymbolicOutputTransition> loc2outputtransBuilder = ImmutableSetMultimap.builder();
		protected ImmutableSetMultimap.Builder<Location, SymbolicHiddenTransition> loc2hiddentransBuilder = ImmutableSetMultimap.builder();

		/**
		 * Dispatches on the transition kind; any other kind throws.
		 */
		@Override
		public ImmutableBuilder addTransition(BaseDirectedTransition<Location> transition) {
			// Endpoints are recorded here, so a location reached only as a destination still
			// appears in getLocations.
			locationsBuilder.add(transition.getSource()).add(transition.getDestination());
			if (transition instanceof SymbolicInputTransition) {
				// Indexed by source only; the destination is found through the transition itself.
				loc2inputtransBuilder.put(transition.getSource(), (SymbolicInputTransition) transition);
			} else if (transition instanceof SymbolicOutputTransition) {
				loc2outputtransBuilder.put(transition.getSource(), (SymbolicOutputTransition) transition);
			} else if (transition instanceof SymbolicHiddenTransition) {
				loc2hiddentransBuilder.put(transition.getSource(), (SymbolicHiddenTransition) transition);
			} else {
				throw new IllegalArgumentException("unsupported IA transition type: " + transition.getClass());
			}
			return this;
		}

		@Override
		public ImmutableBuilder setStartLocation(Location startLocation) {
			// A later call replaces an earlier one; nothing here checks that the location is an
			// endpoint of some transition.
			this.startLocation = startLocation;
			return this;
		}

		public abstract IaBaseModel build();

		/**
		 * Copies the transitions, the start location and the constants of the model.
		 */
		protected ImmutableBuilder addFromIaModel(IaModel model) {
			// Going through addTransition sorts each transition by kind and records its endpoints,
			// as for direct calls.
			model.getModelTransitions().forEach(this::addTransition);
			// Replaces any constants held before rather than merging with them.
			constants = model.getConstants();
			return setStartLocation(model.getStartLocation());
		}

		protected void baseBuild() {
			// A builder that received no transition yields empty sets and multimaps here.
			locations = locationsBuilder.build();
			loc2inputtrans = loc2inputtransBuilder.build();
			loc2outputtrans = loc2outputtransBuilder.build();
			loc2hiddentrans = loc2hiddentransBuilder.build();
		}
	}

	/**
	 * The model holds the builder's immutable collections directly; a later baseBuild assigns new
	 * ones to the builder and leaves this model unchanged.
	 */
	protected IaBaseModel(ImmutableBuilder builder) {
		this.startLocation = builder.startLocation;
		this.locations = builder.locations;
		this.constants = builder.constants;
		this.loc2inputtrans = builder.loc2inputtrans;
		this.loc2outputtrans = builder.loc2outputtrans;
		this.loc2hiddentrans = builder.loc2hiddentrans;
	}

	@Override
	public Location getStartLocation() {
		return startLocation;
	}

	/**
	 * The start location with the constants as the only variable values.
	 */
	@Override
	public ExtendedState getStartState() {
		return new ExtendedState(startLocation, constants);
	}

	@Override
	public ImmutableMap<VariableSymbol, Value> getConstants() {
		return constants;
	}

	@Override
	public ImmutableSet<Location> getLocations() {
		return locations;
	}

	/**
	 * Input, then output, then hidden transitions.
	 */
	@Override
	public ImmutableSet<BaseDirectedTransition<Location>> getModelTransitions() {
		// Rebuilt on each call by copying all three value collections, so the cost grows with the
		// number of transitions.
		return ImmutableSet.<BaseDirectedTransition<Location>>builder().addAll(loc2inputtrans.values())
				.addAll(loc2outputtrans.values()).addAll(loc2hiddentrans.values()).build();
	}

	@Override
	public ImmutableSet<BaseDirectedTransition<Location>> getModelTransitions(Location location) {
		// A location with no outgoing transitions, or one not in the model, gives an empty set,
		// since ImmutableSetMultimap.get never returns null.
		return ImmutableSet.<BaseDirectedTransition<Location>>builder().addAll(loc2inputtrans.get(location))
				.addAll(loc2outputtrans.get(location)).addAll(loc2hiddentrans.get(location)).build();
	}

	@Override
	public ImmutableSet<DataInputActionType> getInputAlphabet() {
		// Equal types used by several transitions appear once; for example inputs of type a on two
		// transitions and of type b on one give a two-element alphabet. A type used by no
		// transition is absent.
		return ImmutableSet.copyOf(loc2inputtrans.values().stream().map(t -> t.getInput().getType()).iterator());
	}

	@Override
	public ImmutableSet<DataOutputActionType> getOutputAlphabet() {
		return ImmutableSet.copyOf(loc2outputtrans.values().stream().map(t -> t.getOutput().getType()).iterator());
	}

	@Override
	public ImmutableSet<DataHiddenActionType> getHiddenAlphabet() {
		return ImmutableSet.copyOf(loc2hiddentrans.values().stream().map(t -> t.getHiddenAction().getType()).iterator());
	}

	@Override
	public ImmutableSet<SymbolicInputTransition> getModelInputTransitions() {
		// A fresh set holding the values only, without the source-location keys.
		return ImmutableSet.copyOf(loc2inputtrans.values());
	}

	@Override
	public ImmutableSet<SymbolicOutputTransition> getModelOutputTransitions() {
		return ImmutableSet.copyOf(loc2outputtrans.values());
	}

	@Override
	public ImmutableSet<SymbolicHiddenTransition> getModelHiddenTransitions() {
		return ImmutableSet.copyOf(loc2hiddentrans.values());
	}

	@Override
	public ImmutableSet<SymbolicInputTransition> getModelInputTransitions(Location location) {
		// Returns the multimap's own immutable set, with no copy.
		return loc2inputtrans.get(location);
	}

	@Override
	public ImmutableSet<SymbolicOutputTransition> getModelOutputTransitions(Location location) {
		return loc2outputtrans.get(location);
	}

	@Override
	public ImmutableSet<SymbolicHiddenTransition> getModelHiddenTransitions(Location location) {
		return loc2hiddentrans.get(location);
	}

	@Override
	public ImmutableSet<SymbolicInputTransition> getModelInputTransitions(Location location, DataInputActionType inputType) {
		// Keeps the outgoing inputs whose type equals the given one; e.g. with ?a(x) and ?b(y)
		// leaving the location, type a gives only the first.
		return ImmutableSet.copyOf(loc2inputtrans.get(location).stream().filter(t -> t.getInput().getType().equals(inputType)).iterator());
	}

	@Override
	public ImmutableSet<SymbolicOutputTransition> getModelOutputTransitions(Location location, DataOutputActionType outputType) {
		return ImmutableSet.copyOf(loc2outputtrans.get(location).stream().filter(t -> t.getOutput().getType().equals(outputType)).iterator());
	}

	@Override
	public ImmutableSet<SymbolicHiddenTransition> getModelHiddenTransitions(Location location, DataHiddenActionType hiddenType) {
		return ImmutableSet.copyOf(loc2hiddentrans.get(location).stream().filter(t -> t.getHiddenAction().getType().equals(hiddenType)).iterator());
	}
}

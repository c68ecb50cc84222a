/*
 * Shared core of the IA models. A builder collects input, output and hidden transitions, and the
 * constructor freezes them into alphabets, a location set and one location-to-transition index per
 * kind. Every query reads those indexes, and per-action lookups filter the transitions leaving a
 * location. The determinism flags are filled lazily by checkProperties through
 * isInputDeterministic or isOutputDeterministic, and getSimpleStatistics calls both. Subclasses
 * add checks on top, as IaDetModel does in its constructor.
 */
package statemachine.model.fsm.ia;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import org.eclipse.jdt.annotation.NonNull;

import statemachine.interfaces.model.BaseImmutableBuilder;
import statemachine.model.elements.action.HiddenAction;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.BaseDirectedTransition;
import statemachine.model.elements.transition.HiddenTransition;
import statemachine.model.elements.transition.InputTransition;
import statemachine.model.elements.transition.OutputTransition;

/**
 * Immutable model built from an ImmutableBuilder. The two determinism flags are computed once on
 * first query and then cached.
 */
public abstract class IaBaseModel implements IaModel {

	/**
	 * Each alphabet holds only the actions that label at least one transition of its kind; an
	 * action that is never used on a transition is absent.
	 */
	protected final ImmutableSet<InputAction> inputalphabet;
	protected final ImmutableSet<OutputAction> outputalphabet;
	protected final ImmutableSet<HiddenAction> hiddenalphabet;

	private final LocationState startLocation;
	/**
	 * Holds only the sources and destinations of transitions, so a start location with no
	 * transitions is not in this set.
	 */
	private final ImmutableSet<LocationState> locations;
	private final ImmutableSet<InputTransition> inputTransitions;
	private final ImmutableSet<OutputTransition> outputTransitions;
	protected final ImmutableSet<HiddenTransition> hiddenTransitions;

	/**
	 * Only a location that is the source of at least one transition of the kind is a key; get on
	 * any other location returns an empty set, not null.
	 */
	protected final ImmutableSetMultimap<LocationState, InputTransition> loc2inputtrans;
	protected final ImmutableSetMultimap<LocationState, OutputTransition> loc2outputtrans;
	protected final ImmutableSetMultimap<LocationState, HiddenTransition> loc2hiddentrans;

	/**
	 * Meaningful only once checkedProperties is true; read these through isInputDeterministic and
	 * isOutputDeterministic rather than directly.
	 */
	protected boolean inputDeterministic;
	protected boolean outputDeterministic;
	protected boolean checkedProperties = false;

	/**
	 * Locations and alphabets come only from added transitions; the constructor builds the sets
	 * from this builder.
	 */
	public static abstract class ImmutableBuilder implements BaseImmutableBuilder<LocationState, BaseDirectedTransition<LocationState>> {

		/**
		 * Stays null unless setStartLocation is called before the model is built; the constructor
		 * copies it as it is.
		 */
		protected LocationState startLocation;
		/**
		 * Guava builders keep insertion order and store equal elements once, so adding a location
		 * or action twice records it a single time.
		 */
		protected ImmutableSet.Builder<LocationState> locationsBuilder = ImmutableSet.builder();
		protected ImmutableSet.Builder<InputAction> inputalphabetBuilder = ImmutableSet.builder();
		protected ImmutableSet.Builder<OutputAction> outputalphabetBuilder = ImmutableSet.builder();
		protected ImmutableSet.Builder<HiddenAction> hiddenalphabetBuilder = ImmutableSet.builder();
		protected ImmutableSetMultimap.Builder<LocationState, InputTransition> loc2inputtransBuilder = ImmutableSetMultimap.builder();
		protected ImmutableSetMultimap.Builder<LocationState, OutputTransition> loc2outputtransBuilder = ImmutableSetMultimap.builder();
		protected ImmutableSetMultimap.Builder<LocationState, HiddenTransition> loc2hiddentransBuilder = ImmutableSetMultimap.builder();

		/**
		 * Dispatches on the transition kind; any other kind throws.
		 */
		@Override
		public ImmutableBuilder addTransition(BaseDirectedTransition<LocationState> transition) {
			// Locations are recorded for every kind of transition; the kind then decides which
			// alphabet and which index receive the action and the transition.
			locationsBuilder.add(transition.getSource()).add(transition.getDestination());
			if (transition instanceof InputTransition) {
				InputTransition input = (InputTransition) transition;
				inputalphabetBuilder.add(input.getInput());
				// Indexed by source only; the destination is reached through the transition
				// itself.
				loc2inputtransBuilder.put(input.getSource(), input);
			} else if (transition instanceof OutputTransition) {
				OutputTransition output = (OutputTransition) transition;
				outputalphabetBuilder.add(output.getOutput());
				loc2outputtransBuilder.put(output.getSource(), output);
			} else if (transition instanceof HiddenTransition) {
				HiddenTransition hidden = (HiddenTransition) transition;
				hiddenalphabetBuilder.add(hidden.getHiddenAction());
				loc2hiddentransBuilder.put(hidden.getSource(), hidden);
			} else {
				throw new IllegalArgumentException("unsupported IA transition type: " + transition.getClass());
			}
			return this;
		}

		/**
		 * Wraps the parts in an InputTransition. There is no hidden counterpart, so hidden
		 * transitions go through addTransition.
		 */
		public ImmutableBuilder addInputTransition(LocationState src, LocationState dst, InputAction action) {
			return addTransition(new InputTransition(src, dst, action));
		}

		public ImmutableBuilder addOutputTransition(LocationState src, LocationState dst, OutputAction action) {
			return addTransition(new OutputTransition(src, dst, action));
		}

		@Override
		public ImmutableBuilder setStartLocation(LocationState startLocation) {
			this.startLocation = startLocation;
			return this;
		}
	}

	/**
	 * Each set is built once here. The builder may keep receiving transitions afterwards, but
	 * those do not reach this model.
	 */
	protected IaBaseModel(ImmutableBuilder builder) {
		this.inputalphabet = builder.inputalphabetBuilder.build();
		this.outputalphabet = builder.outputalphabetBuilder.build();
		this.hiddenalphabet = builder.hiddenalphabetBuilder.build();
		this.startLocation = builder.startLocation;
		this.locations = builder.locationsBuilder.build();
		this.loc2inputtrans = builder.loc2inputtransBuilder.build();
		this.loc2outputtrans = builder.loc2outputtransBuilder.build();
		this.loc2hiddentrans = builder.loc2hiddentransBuilder.build();
		// The per-kind transition sets are taken from the index values rather than kept
		// separately. They therefore list transitions grouped by source location, in the order
		// each source was first added.
		this.inputTransitions = ImmutableSet.copyOf(loc2inputtrans.values());
		this.outputTransitions = ImmutableSet.copyOf(loc2outputtrans.values());
		this.hiddenTransitions = ImmutableSet.copyOf(loc2hiddentrans.values());
	}

	@Override
	public @NonNull LocationState getStartLocation() {
		return startLocation;
	}

	@Override
	public @NonNull LocationState getStartState() {
		return startLocation;
	}

	@Override
	public ImmutableSet<LocationState> getLocations() {
		return locations;
	}

	/**
	 * Input, then output, then hidden transitions.
	 */
	@Override
	public ImmutableSet<BaseDirectedTransition<LocationState>> getModelTransitions() {
		// A new set is built on every call, including each call from getSimpleStatistics.
		return ImmutableSet.<BaseDirectedTransition<LocationState>>builder().addAll(inputTransitions)
				.addAll(outputTransitions).addAll(hiddenTransitions).build();
	}

	@Override
	public ImmutableSet<BaseDirectedTransition<LocationState>> getModelTransitions(LocationState location) {
		return ImmutableSet.<BaseDirectedTransition<LocationState>>builder().addAll(loc2inputtrans.get(location))
				.addAll(loc2outputtrans.get(location)).addAll(loc2hiddentrans.get(location)).build();
	}

	@Override
	public ImmutableSet<InputAction> getInputAlphabet() {
		return inputalphabet;
	}

	@Override
	public ImmutableSet<OutputAction> getOutputAlphabet() {
		return outputalphabet;
	}

	@Override
	public ImmutableSet<HiddenAction> getHiddenAlphabet() {
		return hiddenalphabet;
	}

	@Override
	public ImmutableSet<InputTransition> getModelInputTransitions() {
		return inputTransitions;
	}

	@Override
	public ImmutableSet<OutputTransition> getModelOutputTransitions() {
		return outputTransitions;
	}

	@Override
	public ImmutableSet<HiddenTransition> getModelHiddenTransitions() {
		return hiddenTransitions;
	}

	@Override
	public ImmutableSet<InputTransition> getModelInputTransitions(LocationState location) {
		return loc2inputtrans.get(location);
	}

	@Override
	public ImmutableSet<OutputTransition> getModelOutputTransitions(LocationState location) {
		return loc2outputtrans.get(location);
	}

	@Override
	public ImmutableSet<HiddenTransition> getModelHiddenTransitions(LocationState location) {
		return loc2hiddentrans.get(location);
	}

	@Override
	public ImmutableSet<InputTransition> getModelInputTransitions(LocationState location, InputAction action) {
		// Scans the input transitions leaving location and keeps those whose input equals action.
		// For example, transitions on a, b and a from one location give two for a and an empty set
		// for c.
		return ImmutableSet.copyOf(loc2inputtrans.get(location).stream().filter(t -> t.getInput().equals(action)).iterator());
	}

	@Override
	public ImmutableSet<OutputTransition> getModelOutputTransitions(LocationState location, OutputAction action) {
		return ImmutableSet.copyOf(loc2outputtrans.get(location).stream().filter(t -> t.getOutput().equals(action)).iterator());
	}

	@Override
	public ImmutableSet<HiddenTransition> getModelHiddenTransitions(LocationState location, HiddenAction action) {
		return ImmutableSet.copyOf(loc2hiddentrans.get(location).stream().filter(t -> t.getHiddenAction().equals(action)).iterator());
	}

	/**
	 * Same layout as MealyBaseModel.getSimpleStatistics: each count left-aligned in 10 characters.
	 */
	protected String getSimpleStatistics() {
		// %1$-10.10s left-aligns to width 10 and cuts longer text to 10 characters, so 42
		// locations print as 42 followed by eight spaces.
		String format = "states:%1$-10.10s  inputs:%2$-10.10s outputs:%3$-10.10s  hidden:%4$-10.10s  transitions:%5$-10.10s  input-deterministic:%6$b    output-deterministic:%7$b";
		// Calling isInputDeterministic here runs checkProperties on first use, so printing
		// statistics also fills the cached flags.
		return String.format(format, locations.size(), inputalphabet.size(), outputalphabet.size(), hiddenalphabet.size(),
				getModelTransitions().size(), isInputDeterministic(), isOutputDeterministic());
	}

	/**
	 * Clears a flag on the first location with two transitions for one input, or for one output.
	 */
	private void checkProperties() {
		// allMatch over an empty key set gives true, so a model with no input transitions counts
		// as input-deterministic. The stream stops at the first location and action pair with two
		// or more transitions.
		inputDeterministic = loc2inputtrans.keySet().stream().allMatch(
				location -> inputalphabet.stream().allMatch(action -> getModelInputTransitions(location, action).size() <= 1));
		outputDeterministic = loc2outputtrans.keySet().stream().allMatch(
				location -> outputalphabet.stream().allMatch(action -> getModelOutputTransitions(location, action).size() <= 1));
		// Set only after both flags are assigned, so whichever getter is called first runs the
		// whole check once and both getters then reuse the results.
		checkedProperties = true;
	}

	public boolean isInputDeterministic() {
		if (!checkedProperties) {
			checkProperties();
		}
		return inputDeterministic;
	}

	public boolean isOutputDeterministic() {
		if (!checkedProperties) {
			checkProperties();
		}
		return outputDeterministic;
	}
}

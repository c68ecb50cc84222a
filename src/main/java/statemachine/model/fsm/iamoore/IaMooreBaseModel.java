/*
 * Holds an immutable interface automaton over Moore locations, with transitions split into input,
 * output and hidden kinds, and answers queries on them. A subclass fills the nested builder
 * through add and set calls, then its build method runs baseBuild to freeze every collector and
 * hands the builder to the protected constructor, which copies the frozen fields. Each transition
 * is also indexed under its source location, in one multimap per kind, so per-location queries
 * read that index instead of scanning every transition.
 */
package statemachine.model.fsm.iamoore;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import java.util.HashSet;
import java.util.StringJoiner;

import org.eclipse.jdt.annotation.NonNull;

import statemachine.model.elements.action.HiddenAction;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.MooreLocationState;
import statemachine.model.elements.transition.BaseDirectedTransition;
import statemachine.model.elements.transition.HiddenMooreTransition;
import statemachine.model.elements.transition.InputMooreTransition;
import statemachine.model.elements.transition.OutputMooreTransition;

public abstract class IaMooreBaseModel implements IaMooreModel {

	/**
	 * Alphabets contain only actions used by at least one added transition, since the builder
	 * fills them from transitions alone.
	 */
	protected final ImmutableSet<InputAction> inputalphabet;
	protected final ImmutableSet<OutputAction> outputalphabet;
	protected final ImmutableSet<HiddenAction> hiddenalphabet;

	private final MooreLocationState startLocation;
	private final ImmutableSet<MooreLocationState> locations;
	private final ImmutableSet<InputMooreTransition> inputTransitions;
	private final ImmutableSet<OutputMooreTransition> outputTransitions;
	protected final ImmutableSet<HiddenMooreTransition> hiddenTransitions;

	/**
	 * Source-location indexes; get on a location with no outgoing transition of that kind returns
	 * an empty set, and the per-location queries rely on that.
	 */
	protected final ImmutableSetMultimap<MooreLocationState, InputMooreTransition> loc2inputtrans;
	protected final ImmutableSetMultimap<MooreLocationState, OutputMooreTransition> loc2outputtrans;
	protected final ImmutableSetMultimap<MooreLocationState, HiddenMooreTransition> loc2hiddentrans;

	/**
	 * The plain fields above stay null until baseBuild fills them from the collectors below; the
	 * add and set methods touch only the collectors.
	 */
	public static abstract class ImmutableBuilder{

		protected ImmutableSet<InputAction> inputalphabet;
		protected ImmutableSet<OutputAction> outputalphabet;
		protected ImmutableSet<HiddenAction> hiddenalphabet;
		protected MooreLocationState startLocation;
		/**
		 * Locations come from transition endpoints and the start location.
		 */
		protected ImmutableSet<MooreLocationState> locations;
		protected ImmutableSet<InputMooreTransition> inputTransitions;
		protected ImmutableSet<OutputMooreTransition> outputTransitions;
		protected ImmutableSet<HiddenMooreTransition> hiddenTransitions;
		protected ImmutableSetMultimap<MooreLocationState, InputMooreTransition> loc2inputtrans;
		protected ImmutableSetMultimap<MooreLocationState, OutputMooreTransition> loc2outputtrans;
		protected ImmutableSetMultimap<MooreLocationState, HiddenMooreTransition> loc2hiddentrans;

		/**
		 * Guava set builders keep an element equal to one already added only once, so adding the
		 * same transition twice stores one copy in the set and one entry in the index.
		 */
		protected ImmutableSet.Builder<MooreLocationState> locationsBuilder = ImmutableSet.builder();
		protected ImmutableSet.Builder<InputMooreTransition> inputTransitionsBuilder = ImmutableSet.builder();
		protected ImmutableSet.Builder<OutputMooreTransition> outputTransitionsBuilder = ImmutableSet.builder();
		protected ImmutableSet.Builder<HiddenMooreTransition> hiddenTransitionsBuilder = ImmutableSet.builder();
		protected ImmutableSet.Builder<InputAction> inputalphabetBuilder = ImmutableSet.builder();
		protected ImmutableSet.Builder<OutputAction> outputalphabetBuilder = ImmutableSet.builder();
		protected ImmutableSet.Builder<HiddenAction> hiddenalphabetBuilder = ImmutableSet.builder();

		protected ImmutableSetMultimap.Builder<MooreLocationState, InputMooreTransition> loc2inputtransBuilder = ImmutableSetMultimap.builder();
		protected ImmutableSetMultimap.Builder<MooreLocationState, OutputMooreTransition> loc2outputtransBuilder = ImmutableSetMultimap.builder();
		protected ImmutableSetMultimap.Builder<MooreLocationState, HiddenMooreTransition> loc2hiddentransBuilder = ImmutableSetMultimap.builder();
		
		/**
		 * Records both endpoints as locations and the action in the input alphabet, then stores
		 * the new transition in the set and under src in the index; it returns the builder so
		 * calls can chain.
		 */
		public ImmutableBuilder addInputTransition(MooreLocationState src, MooreLocationState dst, InputAction action){
			locationsBuilder.add(src);
			locationsBuilder.add(dst);
			inputalphabetBuilder.add(action);
			InputMooreTransition transition = new InputMooreTransition(src, dst, action);
			inputTransitionsBuilder.add(transition);
			loc2inputtransBuilder.put(src, transition);
			return this;
		}

		public ImmutableBuilder addOutputTransition(MooreLocationState src, MooreLocationState dst, OutputAction action){
			locationsBuilder.add(src);
			locationsBuilder.add(dst);
			outputalphabetBuilder.add(action);
			OutputMooreTransition transition = new OutputMooreTransition(src, dst, action);
			outputTransitionsBuilder.add(transition);
			loc2outputtransBuilder.put(src, transition);
			return this;
		}

		public ImmutableBuilder addHiddenTransition(MooreLocationState src, MooreLocationState dst, HiddenAction action){
			locationsBuilder.add(src);
			locationsBuilder.add(dst);
			hiddenalphabetBuilder.add(action);
			HiddenMooreTransition transition = new HiddenMooreTransition(src, dst, action);
			hiddenTransitionsBuilder.add(transition);
			loc2hiddentransBuilder.put(src, transition);
			return this;
		}

		/**
		 * A later call replaces the start, but the earlier start stays in the location set because
		 * the collector cannot remove entries. The start must be set before build, otherwise the
		 * model's start location stays null.
		 */
		public ImmutableBuilder setStartLocation(MooreLocationState startLocation){
			this.startLocation = startLocation;
			locationsBuilder.add(startLocation);
			return this;
		}

		/**
		 * Copies all three transition kinds and the start location from another model; further add
		 * calls then extend that copy.
		 */
		protected ImmutableBuilder addFromIAModel(IaMooreModel model){
			for(InputMooreTransition trans : model.getModelInputTransitions()){
				addInputTransition(trans.getSource(), trans.getDestination(), trans.getInput());
			}
			for(OutputMooreTransition trans : model.getModelOutputTransitions()){
				addOutputTransition(trans.getSource(), trans.getDestination(), trans.getOutput());
			}
			for(HiddenMooreTransition trans : model.getModelHiddenTransitions()){
				addHiddenTransition(trans.getSource(), trans.getDestination(), trans.getHiddenAction());
			}
			// Runs last, so the copied model's start replaces any start set earlier on this
			// builder.
			setStartLocation(model.getStartLocation());
			return this;
		}

		/**
		 * Subclass build methods must call this before constructing the model, because the
		 * constructor copies these fields and would otherwise get nulls. The collectors are not
		 * cleared, so further add calls followed by another build yield a model that also contains
		 * the earlier entries.
		 */
		protected void baseBuild(){
			inputalphabet = inputalphabetBuilder.build();
			outputalphabet = outputalphabetBuilder.build();
			hiddenalphabet = hiddenalphabetBuilder.build();
			locations = locationsBuilder.build();
			inputTransitions = inputTransitionsBuilder.build();
			outputTransitions = outputTransitionsBuilder.build();
			hiddenTransitions = hiddenTransitionsBuilder.build();
			loc2outputtrans = loc2outputtransBuilder.build();
			loc2inputtrans = loc2inputtransBuilder.build();
			loc2hiddentrans = loc2hiddentransBuilder.build();
		}

		/**
		 * Copies only input and output transitions and the start location. Hidden transitions of
		 * the source model are not carried over, so the result's hidden alphabet and hidden
		 * transitions are empty unless added separately.
		 */
		public ImmutableBuilder addFromIaMooreModel(IaMooreModel model) {
			for(InputMooreTransition trans : model.getModelInputTransitions()){
				addInputTransition(trans.getSource(), trans.getDestination(), trans.getInput());
			}
			for(OutputMooreTransition trans : model.getModelOutputTransitions()){
				addOutputTransition(trans.getSource(), trans.getDestination(), trans.getOutput());
			}
			setStartLocation(model.getStartLocation());
			return this;
		}
	}

	/**
	 * Takes the frozen fields by reference, so baseBuild must already have run on this builder.
	 */
	protected IaMooreBaseModel(ImmutableBuilder builder){
		this.inputalphabet = builder.inputalphabet;
		this.outputalphabet = builder.outputalphabet;
		this.hiddenalphabet = builder.hiddenalphabet;
		this.startLocation = builder.startLocation;
		this.locations = builder.locations;
		this.inputTransitions = builder.inputTransitions;
		this.outputTransitions = builder.outputTransitions;
		this.hiddenTransitions = builder.hiddenTransitions;
		this.loc2inputtrans = builder.loc2inputtrans;
		this.loc2outputtrans = builder.loc2outputtrans;
		this.loc2hiddentrans = builder.loc2hiddentrans;
	}

	@Override
	public @NonNull MooreLocationState getStartLocation(){
		return startLocation;
	}
	
	@Override
	public @NonNull MooreLocationState getStartState() {
		return startLocation;
	}

	@Override
	public ImmutableSet<MooreLocationState> getLocations() {
		return locations;
	}

	/**
	 * Collects all three kinds through a HashSet and builds a new set on each call. The per-kind
	 * getters, by contrast, return the stored sets.
	 */
	@Override
	public ImmutableSet<BaseDirectedTransition<MooreLocationState>> getModelTransitions() {
		HashSet<BaseDirectedTransition<MooreLocationState>> set = new HashSet<BaseDirectedTransition<MooreLocationState>>();
		set.addAll(inputTransitions);
		set.addAll(outputTransitions);
		set.addAll(hiddenTransitions);
		return ImmutableSet.copyOf(set);
	}

	/**
	 * Lists the location's input, output and hidden transitions in that order; a location with
	 * none, or one not in the model, yields an empty set.
	 */
	@Override
	public ImmutableSet<BaseDirectedTransition<MooreLocationState>> getModelTransitions(
			MooreLocationState location) {
		ImmutableSet.Builder<BaseDirectedTransition<MooreLocationState>> transitionsBuilder = ImmutableSet.builder();
		transitionsBuilder.addAll(loc2inputtrans.get(location));
		transitionsBuilder.addAll(loc2outputtrans.get(location));
		transitionsBuilder.addAll(loc2hiddentrans.get(location));
		return transitionsBuilder.build();
	}

	@Override
	public ImmutableSet<InputAction> getInputAlphabet(){
		return inputalphabet;
	}

	@Override
	public ImmutableSet<OutputAction> getOutputAlphabet(){
		return outputalphabet;
	}

	@Override
	public ImmutableSet<HiddenAction> getHiddenAlphabet(){
		return hiddenalphabet;
	}

	@Override
	public @NonNull ImmutableSet<@NonNull InputMooreTransition> getModelInputTransitions() {
		return inputTransitions;
	}

	@Override
	public @NonNull ImmutableSet<@NonNull OutputMooreTransition> getModelOutputTransitions() {
		return outputTransitions;
	}

	@Override
	public @NonNull ImmutableSet<@NonNull HiddenMooreTransition> getModelHiddenTransitions() {
		return hiddenTransitions;
	}

	@Override
	public @NonNull ImmutableSet<@NonNull InputMooreTransition> getModelInputTransitions(@NonNull MooreLocationState location) {
		return loc2inputtrans.get(location);
	}

	@Override
	public @NonNull ImmutableSet<@NonNull OutputMooreTransition> getModelOutputTransitions(@NonNull MooreLocationState location) {
		return loc2outputtrans.get(location);
	}

	@Override
	public @NonNull ImmutableSet<@NonNull HiddenMooreTransition> getModelHiddenTransitions(@NonNull MooreLocationState location) {
		return loc2hiddentrans.get(location);
	}

	/**
	 * Scans only the location's outgoing input transitions and keeps those whose action equals the
	 * given one, so the cost is linear in that location's input transitions. Example: with s -a->
	 * t and s -a-> u, asking for (s, a) returns both; this is the set IaMooreDetModel hands to
	 * Util.getOptionalTransition.
	 */
	@Override
	public @NonNull ImmutableSet<@NonNull InputMooreTransition> getModelInputTransitions(@NonNull MooreLocationState location,
			@NonNull InputAction action) {
		ImmutableSet.Builder<InputMooreTransition> transitionsBuilder = ImmutableSet.builder();
		@NonNull ImmutableSet<@NonNull InputMooreTransition> transitions = loc2inputtrans.get(location);
		for(InputMooreTransition transition : transitions){
			if(transition.getInput().equals(action)){
				transitionsBuilder.add(transition);
			}
		}
		return transitionsBuilder.build();
	}

	/**
	 * Applies the same filtering as the input variant, over the location's output transitions.
	 */
	@Override
	public @NonNull ImmutableSet<@NonNull OutputMooreTransition> getModelOutputTransitions(@NonNull MooreLocationState location,
			@NonNull OutputAction action) {
		ImmutableSet.Builder<OutputMooreTransition> transitionsBuilder = ImmutableSet.builder();
		@NonNull ImmutableSet<@NonNull OutputMooreTransition> transitions = loc2outputtrans.get(location);
		for(OutputMooreTransition transition : transitions){
			if(transition.getOutput().equals(action)){
				transitionsBuilder.add(transition);
			}
		}
		return transitionsBuilder.build();
	}

	/**
	 * Applies the same filtering over the location's hidden transitions, matching on the hidden
	 * action.
	 */
	@Override
	public @NonNull ImmutableSet<@NonNull HiddenMooreTransition> getModelHiddenTransitions(@NonNull MooreLocationState location,
			@NonNull HiddenAction action) {
		ImmutableSet.Builder<HiddenMooreTransition> transitionsBuilder = ImmutableSet.builder();
		@NonNull ImmutableSet<@NonNull HiddenMooreTransition> transitions = loc2hiddentrans.get(location);
		for(HiddenMooreTransition transition : transitions){
			if(transition.getHiddenAction().equals(action)){
				transitionsBuilder.add(transition);
			}
		}
		return transitionsBuilder.build();
	}

	/**
	 * Prints one item per line under four headings, and the final empty element makes the text end
	 * with a newline. Example: a model with start s0 and a single input transition prints the
	 * start, the locations heading and its locations, the input heading and that transition, then
	 * the output and hidden headings with nothing under them.
	 */
	@Override
	public String toString() {
		StringJoiner joiner = new StringJoiner("\n");
		joiner.add("start: " + startLocation);
		joiner.add("locations:");
		for(MooreLocationState location : getLocations()){
			joiner.add(location.toString());
		}
		joiner.add("input transitions:");
		for(InputMooreTransition transition : getModelInputTransitions()){
			joiner.add(transition.toString());
		}
		joiner.add("output transitions:");
		for(OutputMooreTransition transition : getModelOutputTransitions()){
			joiner.add(transition.toString());
		}
		joiner.add("hidden transitions:");
		for(HiddenMooreTransition transition : getModelHiddenTransitions()){
			joiner.add(transition.toString());
		}
		joiner.add("");
		return joiner.toString();
	}
}

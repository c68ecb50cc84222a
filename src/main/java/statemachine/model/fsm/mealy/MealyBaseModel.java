/*
 * Holds an immutable Mealy machine: its locations, transitions, input and output alphabets, and an
 * index from each source location to its outgoing transitions. A subclass builder collects
 * transitions through addTransition, which also grows the location set and both alphabets. It can
 * fill gaps with makeComplete, then calls baseBuild to freeze every collection before the model
 * constructor copies them. Queries by location and input filter the source index. The
 * input-enabled and input-deterministic flags are computed from those queries on first request and
 * then cached.
 */
package statemachine.model.fsm.mealy;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import java.util.HashSet;
import java.util.Iterator;
import java.util.StringJoiner;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.BaseImmutableBuilder;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.MealyTransition;
import statemachine.model.fsm.conversion.CompleteMethod;

@NonNullByDefault
public abstract class MealyBaseModel implements MealyModel {

    protected final ImmutableSet<InputAction> inputalphabet;
    protected final ImmutableSet<OutputAction> outputalphabet;
    private final LocationState startLocation;
    private final ImmutableSet<LocationState> locations;
    private final ImmutableSet<MealyTransition> transitions;
    protected final ImmutableSetMultimap<LocationState, MealyTransition> loc2trans;

    protected boolean inputDeterministic;
    protected boolean inputEnabled;
    protected boolean checkedProperties = false;

    /**
     * Accumulates collections in Guava builders. The plain fields stay null until baseBuild copies
     * the builders' current contents into them.
     */
    public abstract static class ImmutableBuilder<M extends MealyBaseModel>
            implements BaseImmutableBuilder<LocationState, MealyTransition> {

        protected ImmutableSet<InputAction> inputalphabet;
        protected ImmutableSet<OutputAction> outputalphabet;
        protected LocationState startLocation;
        protected ImmutableSet<LocationState> locations;
        protected ImmutableSet<MealyTransition> transitions;
        protected ImmutableSetMultimap<LocationState, MealyTransition> loc2trans;

        protected ImmutableSet.Builder<LocationState> locationsBuilder = ImmutableSet.builder();
        protected ImmutableSet.Builder<MealyTransition> transitionsBuilder = ImmutableSet.builder();
        protected ImmutableSet.Builder<InputAction> inputalphabetBuilder = ImmutableSet.builder();
        protected ImmutableSet.Builder<OutputAction> outputalphabetBuilder = ImmutableSet.builder();
        protected ImmutableSetMultimap.Builder<LocationState, MealyTransition> loc2transBuilder = ImmutableSetMultimap.builder();

        @Override
        public ImmutableBuilder<M> addTransition(final MealyTransition transition) {
            return addTransition(transition.getSource(), transition.getDestination(), transition.getInput(),
                    transition.getOutput());
        }

        public ImmutableBuilder<M> addTransition(final LocationState src, final LocationState dst, final InputAction input,
                final OutputAction output) {
            // Locations exist only as endpoints of transitions, so a location is recorded only
            // when some transition touches it. The Guava builders keep equal elements once, so
            // adding the same element again has no further effect.
            locationsBuilder.add(src).add(dst);
            inputalphabetBuilder.add(input);
            outputalphabetBuilder.add(output);

            MealyTransition transition = new MealyTransition(src, dst, input, output);
            transitionsBuilder.add(transition);
            // Indexes the transition under its source only, so lookups by location return outgoing
            // transitions.
            loc2transBuilder.put(src, transition);

            return this;
        }

        @Override
        public ImmutableBuilder<M> setStartLocation(final LocationState startLocation) {
            this.startLocation = startLocation;
            return this;
        }

        public abstract M build();

        /**
         * Copies every transition and the start location of another model. A location of that
         * model that appears in no transition is not carried over.
         */
        protected ImmutableBuilder<M> addFromMealyModel(final MealyModel model) {
            for (Iterator<MealyTransition> iterator = model.getModelTransitions().iterator(); iterator.hasNext();) {
                MealyTransition trans = iterator.next();
                addTransition(trans.getSource(), trans.getDestination(), trans.getInput(), trans.getOutput());

            }
            setStartLocation(model.getStartLocation());
            return this;
        }

        /**
         * Must run before the subclass constructor reads the builder, otherwise the model would
         * receive null collections. Anything added after this call does not reach a model built
         * from these values.
         */
        protected void baseBuild() {
            this.inputalphabet = inputalphabetBuilder.build();
            this.outputalphabet = outputalphabetBuilder.build();
            this.locations = locationsBuilder.build();
            this.transitions = transitionsBuilder.build();
            this.loc2trans = loc2transBuilder.build();
        }

        /**
         * Adds a transition for every input a location lacks, so that each location ends with at
         * least one transition per input. SINK sends these to a new SinkState that loops on every
         * input with output sink, and any other method adds a self-loop with output loop. For
         * example, with inputs {a,b} and location q having only a, SINK adds q -b/sink->
         * SinkState, while LOOP adds q -b/loop-> q. Call it before build, since baseBuild reads
         * the builders.
         */
        public void makeComplete(CompleteMethod completeMethod) {

            // Snapshots are taken because addTransition below keeps adding to the live builders.
            // Iterating the snapshots keeps the new SinkState out of the location loop and keeps
            // the new transitions out of the enabled-input check.
            final ImmutableSet<InputAction> localInputAlphabet = inputalphabetBuilder.build();
            final ImmutableSet<LocationState> localLocations = locationsBuilder.build();
            final ImmutableSetMultimap<LocationState, MealyTransition> localLoc2trans = loc2transBuilder.build();

            LocationState sinkState = new LocationState("SinkState");
            OutputAction completeOutput;
            if (completeMethod == CompleteMethod.SINK) {

                completeOutput = new OutputAction("sink");

                // The sink state gets a self-loop for each input, so it is complete itself. With
                // an empty input alphabet, no sink transitions are added and SinkState never
                // becomes a location.
                for (Iterator<InputAction> inputIterator = localInputAlphabet.iterator(); inputIterator.hasNext();) {
                    InputAction input = inputIterator.next();
                    addTransition(sinkState, sinkState, input, completeOutput);

                }

            } else {
                completeOutput = new OutputAction("loop");

            }

            for (Iterator<LocationState> locationIterator = localLocations.iterator(); locationIterator.hasNext();) {
                LocationState location = locationIterator.next();
                HashSet<InputAction> inputsEnabled = new HashSet<InputAction>();
                ImmutableSet<MealyTransition> transitions = localLoc2trans.get(location);
                for (Iterator<MealyTransition> transitionIterator = transitions.iterator(); transitionIterator.hasNext();) {
                    MealyTransition transition = transitionIterator.next();
                    InputAction input = transition.getInput();
                    inputsEnabled.add(input);

                }

                for (Iterator<InputAction> inputIterator = localInputAlphabet.iterator(); inputIterator.hasNext();) {
                    InputAction input = inputIterator.next();

                    if (!inputsEnabled.contains(input)) {

                        if (completeMethod == CompleteMethod.SINK) {
                            addTransition(location, sinkState, input, completeOutput);
                        } else {
                            addTransition(location, location, input, completeOutput);
                        }
                    }
                }
            }

        }

    }

    /**
     * Copies the collections that baseBuild froze on the builder; without that call they are null.
     */
    protected MealyBaseModel(final ImmutableBuilder<?> builder) {
        this.inputalphabet = builder.inputalphabet;
        this.outputalphabet = builder.outputalphabet;

        this.startLocation = builder.startLocation;
        this.locations = builder.locations;
        this.transitions = builder.transitions;
        this.loc2trans = builder.loc2trans;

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

    @Override
    public ImmutableSet<MealyTransition> getModelTransitions() {
        return transitions;
    }

    @Override
    public ImmutableSet<MealyTransition> getModelTransitions(final LocationState location) {
        // Guava's multimap get yields an empty set, not null, for a location with no outgoing
        // transitions.
        return loc2trans.get(location);
    }

    @Override
    public ImmutableSet<InputAction> getInputAlphabet() {
        return inputalphabet;
    }

    @Override
    public ImmutableSet<OutputAction> getOutputAlphabet() {
        return outputalphabet;
    }

    /**
     * Filters the location's outgoing transitions by input equality. A result with more than one
     * element means the input is nondeterministic at that location.
     */
    @Override
    public @NonNull ImmutableSet<@NonNull MealyTransition> getModelTransitions(final LocationState location,
            final InputAction action) {
        ImmutableSet.Builder<MealyTransition> transitionsBuilder = ImmutableSet.builder();

        @NonNull
        ImmutableSet<@NonNull MealyTransition> transitions = loc2trans.get(location);
        for (Iterator<MealyTransition> iterator = transitions.iterator(); iterator.hasNext();) {
            MealyTransition transition = iterator.next();
            if (transition.getInput().equals(action)) {
                transitionsBuilder.add(transition);
            }

        }
        return transitionsBuilder.build();

    }

    protected String getSimpleStatistics() {
        final int num_inputs = getInputAlphabet().size();
        final int num_locations = getLocations().size();
        final int num_outputs = getOutputAlphabet().size();
        final int num_trans = getModelTransitions().size();
        // These two calls run checkProperties on first use.
        final boolean inputEnabled = isInputEnabled();
        final boolean inputDeterministic = isInputDeterministic();
        // Each %n$-10.10s argument is printed left-aligned in a ten-character field and cut to ten
        // characters, so 5 states prints as 5 followed by nine spaces.
        String format = "states:%1$-10.10s  inputs:%2$-10.10s outputs:%3$-10.10s  transitions:%4$-10.10s  input-enabled:%5$b    input-deterministic:%6$b";
        return String.format(format, num_locations, num_inputs, num_outputs, num_trans, inputEnabled, inputDeterministic);
    }

    /**
     * Starts by assuming both properties and clears each one on its first counterexample over all
     * location and input pairs. Example: with inputs {a,b} and location q having two a transitions
     * and none on b, the empty set for b makes input-enabled false. The two transitions for a make
     * input-deterministic false, after which the scan stops.
     */
    private void checkProperties() {
        inputDeterministic = true;
        inputEnabled = true;

        scan: for (Iterator<LocationState> locationIterator = locations.iterator(); locationIterator.hasNext();) {
            LocationState location = locationIterator.next();
            for (Iterator<InputAction> inputIterator = inputalphabet.iterator(); inputIterator.hasNext();) {
                InputAction action = inputIterator.next();
                @NonNull
                ImmutableSet<@NonNull MealyTransition> transitions = getModelTransitions(location, action);
                if (transitions.isEmpty()) {
                    inputEnabled = false;
                }

                if (transitions.size() > 1) {
                    inputDeterministic = false;
                }

                // both properties already violated, nothing more to find
                if (!inputDeterministic && !inputEnabled) {
                    break scan;
                }

            }

        }

        // The collections are immutable, so the result stays valid and later calls return the
        // cached flags.
        checkedProperties = true;

    }

    /**
     * Computed lazily, and the first call to either query fills both flags.
     */
    public boolean isInputDeterministic() {
        if (!checkedProperties) {
            checkProperties();
        }
        return inputDeterministic;

    }

    public boolean isInputEnabled() {
        if (!checkedProperties) {
            checkProperties();
        }
        return inputEnabled;

    };

    @Override
    public String toString() {
        StringJoiner joiner = new StringJoiner("\n");
        joiner.add("start: " + startLocation);
        joiner.add("locations:");

        for (Iterator<LocationState> iterator = getLocations().iterator(); iterator.hasNext();) {
            LocationState location = iterator.next();
            joiner.add(location.toString());
        }
        joiner.add("transitions:");

        for (Iterator<MealyTransition> iterator = getModelTransitions().iterator(); iterator.hasNext();) {
            MealyTransition transition = iterator.next();
            joiner.add(transition.toString());
        }
        // The empty entry makes the joined text end with a newline.
        joiner.add("");
        return joiner.toString();
    }

}

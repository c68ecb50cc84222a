package statemachine.model.fsm.moore;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.model.BaseImmutableBuilder;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.MooreLocationState;
import statemachine.model.elements.transition.InputMooreTransition;
import statemachine.model.fsm.conversion.CompleteMethod;

/**
 * Immutable Moore machine whose sets and location-to-transition index are fixed at build time; the
 * two property flags are computed once on first query and then cached.
 */
@NonNullByDefault
public abstract class MooreBaseModel implements MooreModel {

    protected final ImmutableSet<InputAction> inputalphabet;
    protected final ImmutableSet<OutputAction> outputalphabet;
    private final MooreLocationState startLocation;
    private final ImmutableSet<MooreLocationState> locations;
    private final ImmutableSet<InputMooreTransition> transitions;
    protected final ImmutableSetMultimap<MooreLocationState, InputMooreTransition> loc2trans;

    protected boolean inputDeterministic;
    protected boolean inputEnabled;
    protected boolean checkedProperties = false;

    /**
     * Accumulates transitions in Guava builders; locations and both alphabets come from the added
     * transitions and the start location, the outputs from the outputs of the locations.
     */
    public abstract static class ImmutableBuilder<M extends MooreBaseModel>
            implements BaseImmutableBuilder<MooreLocationState, InputMooreTransition> {

        protected ImmutableSet<InputAction> inputalphabet;
        protected ImmutableSet<OutputAction> outputalphabet;
        protected MooreLocationState startLocation;
        protected ImmutableSet<MooreLocationState> locations;
        protected ImmutableSet<InputMooreTransition> transitions;
        protected ImmutableSetMultimap<MooreLocationState, InputMooreTransition> loc2trans;

        protected ImmutableSet.Builder<MooreLocationState> locationsBuilder = ImmutableSet.builder();
        protected ImmutableSet.Builder<InputMooreTransition> transitionsBuilder = ImmutableSet.builder();
        protected ImmutableSet.Builder<InputAction> inputalphabetBuilder = ImmutableSet.builder();
        protected ImmutableSet.Builder<OutputAction> outputalphabetBuilder = ImmutableSet.builder();
        protected ImmutableSetMultimap.Builder<MooreLocationState, InputMooreTransition> loc2transBuilder = ImmutableSetMultimap.builder();

        @Override
        public ImmutableBuilder<M> addTransition(final InputMooreTransition transition) {
            return addTransition(transition.getSource(), transition.getDestination(), transition.getInput());
        }

        /**
         * Duplicate transitions collapse into one, since every collection here is a set.
         */
        public ImmutableBuilder<M> addTransition(final MooreLocationState src, final MooreLocationState dst,
                final InputAction input) {
            locationsBuilder.add(src).add(dst);
            inputalphabetBuilder.add(input);
            outputalphabetBuilder.add(src.getOutput()).add(dst.getOutput());

            InputMooreTransition transition = new InputMooreTransition(src, dst, input);
            transitionsBuilder.add(transition);
            loc2transBuilder.put(src, transition);
            return this;
        }

        /**
         * The start location also counts as a location when no transition uses it.
         */
        @Override
        public ImmutableBuilder<M> setStartLocation(final MooreLocationState startLocation) {
            this.startLocation = startLocation;
            locationsBuilder.add(startLocation);
            outputalphabetBuilder.add(startLocation.getOutput());
            return this;
        }

        public abstract M build();

        /**
         * Copies every transition of model and its start location.
         */
        protected ImmutableBuilder<M> addFromMooreModel(final MooreModel model) {
            for (InputMooreTransition trans : model.getModelTransitions()) {
                addTransition(trans);
            }
            setStartLocation(model.getStartLocation());
            return this;
        }

        /**
         * Must run before the model is constructed, because the constructor copies these fields.
         */
        protected void baseBuild() {
            this.inputalphabet = inputalphabetBuilder.build();
            this.outputalphabet = outputalphabetBuilder.build();
            this.locations = locationsBuilder.build();
            this.transitions = transitionsBuilder.build();
            this.loc2trans = loc2transBuilder.build();
        }

        /**
         * Gives every location a transition for every input seen so far. SINK sends missing inputs
         * to a new SinkState with output sink, LOOP stays in the location. Call before build.
         */
        public void makeComplete(final CompleteMethod completeMethod) {
            makeComplete(completeMethod, new OutputAction("sink"));
        }

        /**
         * As makeComplete(completeMethod), with sinkOutput as the output of SinkState, which is
         * only added when some input is missing.
         */
        protected void makeComplete(final CompleteMethod completeMethod, final OutputAction sinkOutput) {
            // Snapshots, so the added transitions do not change what is scanned.
            final ImmutableSet<InputAction> localInputAlphabet = inputalphabetBuilder.build();
            final ImmutableSet<MooreLocationState> localLocations = locationsBuilder.build();
            final ImmutableSetMultimap<MooreLocationState, InputMooreTransition> localLoc2trans = loc2transBuilder.build();

            final MooreLocationState sinkState = new MooreLocationState("SinkState", "SinkState", sinkOutput);
            boolean sinkUsed = false;
            for (MooreLocationState location : localLocations) {
                for (InputAction input : localInputAlphabet) {
                    if (localLoc2trans.get(location).stream().noneMatch(t -> t.getInput().equals(input))) {
                        sinkUsed |= completeMethod == CompleteMethod.SINK;
                        addTransition(location, completeMethod == CompleteMethod.SINK ? sinkState : location, input);
                    }
                }
            }
            if (sinkUsed) {
                for (InputAction input : localInputAlphabet) {
                    addTransition(sinkState, sinkState, input);
                }
            }
        }
    }

    protected MooreBaseModel(final ImmutableBuilder<?> builder) {
        this.inputalphabet = builder.inputalphabet;
        this.outputalphabet = builder.outputalphabet;
        this.startLocation = builder.startLocation;
        this.locations = builder.locations;
        this.transitions = builder.transitions;
        this.loc2trans = builder.loc2trans;
    }

    @Override
    public @NonNull MooreLocationState getStartLocation() {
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

    @Override
    public ImmutableSet<InputMooreTransition> getModelTransitions() {
        return transitions;
    }

    @Override
    public ImmutableSet<InputMooreTransition> getModelTransitions(final MooreLocationState location) {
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
     * Returns all transitions from location on input; empty when there are none, more than one
     * when the model is not input-deterministic.
     */
    @Override
    public ImmutableSet<InputMooreTransition> getModelTransitions(final MooreLocationState location,
            final InputAction input) {
        return loc2trans.get(location).stream().filter(t -> t.getInput().equals(input))
                .collect(ImmutableSet.toImmutableSet());
    }

    /**
     * Each count is left-aligned in 10 characters and cut to 10. Also triggers the property check.
     */
    protected String getSimpleStatistics() {
        String format = "states:%1$-10.10s  inputs:%2$-10.10s outputs:%3$-10.10s  transitions:%4$-10.10s  input-enabled:%5$b    input-deterministic:%6$b";
        return String.format(format, getLocations().size(), getInputAlphabet().size(), getOutputAlphabet().size(),
                getModelTransitions().size(), isInputEnabled(), isInputDeterministic());
    }

    /**
     * Clears each property on the first location-input pair with no transition or with several.
     */
    private void checkProperties() {
        inputDeterministic = true;
        inputEnabled = true;
        for (MooreLocationState location : locations) {
            for (InputAction input : inputalphabet) {
                int count = getModelTransitions(location, input).size();
                inputEnabled &= count > 0;
                inputDeterministic &= count < 2;
            }
        }
        checkedProperties = true;
    }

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
    }

}

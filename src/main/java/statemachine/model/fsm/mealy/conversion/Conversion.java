package statemachine.model.fsm.mealy.conversion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.javatuples.Pair;

import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.location.MooreLocationState;
import statemachine.model.elements.transition.MealyTransition;
import statemachine.model.fsm.fa.FaBaseModel;
import statemachine.model.fsm.fa.NfaModel;
import statemachine.model.fsm.ia.IaNonDetModel;
import statemachine.model.fsm.mealy.MealyNonDetModel;
import statemachine.model.fsm.moore.MooreNonDetModel;

/**
 * Translations of a Mealy model into the other model types.
 */
@NonNullByDefault
public class Conversion {

    /** Output of the Moore start location, which no input has produced yet. */
    private static final OutputAction NO_OUTPUT_YET = new OutputAction("-");

    /**
     * Standard construction: one Moore location per Mealy location and last output (ids m0, m1,
     * ..., descriptor the Mealy location's id), plus the start location, which has output "-".
     * Each s -i/o-> t becomes (s, any output) -i-> (t, o).
     */
    public static MooreNonDetModel Mealy2MooreNonDetModel(final MealyNonDetModel model) {
        final Map<Pair<LocationState, Optional<OutputAction>>, MooreLocationState> locations = new LinkedHashMap<>();
        final Pair<LocationState, Optional<OutputAction>> start = Pair.with(model.getStartLocation(), Optional.empty());
        mooreLocation(locations, start);
        model.getModelTransitions().forEach(t -> mooreLocation(locations, Pair.with(t.getDestination(), Optional.of(t.getOutput()))));

        final MooreNonDetModel.ImmutableBuilder builder = new MooreNonDetModel.ImmutableBuilder();
        for (MealyTransition t : model.getModelTransitions()) {
            final MooreLocationState destination = locations.get(Pair.with(t.getDestination(), Optional.of(t.getOutput())));
            locations.forEach((source, location) -> {
                if (source.getValue0().equals(t.getSource())) {
                    builder.addTransition(location, destination, t.getInput());
                }
            });
        }
        builder.setStartLocation(locations.get(start));
        return builder.build();
    }

    private static void mooreLocation(final Map<Pair<LocationState, Optional<OutputAction>>, MooreLocationState> locations,
            final Pair<LocationState, Optional<OutputAction>> key) {
        if (!locations.containsKey(key)) {
            locations.put(key, new MooreLocationState("m" + locations.size(), key.getValue0().getId(),
                    key.getValue1().orElse(NO_OUTPUT_YET)));
        }
    }

    /**
     * Each s -i/o-> t becomes s -?i-> m -!o-> t, with one new location m per location s and input
     * i, whose id is "s_i" (made unique with extra underscores).
     */
    public static IaNonDetModel Mealy2IaNonDetModel(final MealyNonDetModel model) {
        final IaNonDetModel.ImmutableBuilder builder = new IaNonDetModel.ImmutableBuilder();
        final Map<Pair<LocationState, InputAction>, LocationState> middle = middleLocations(model);
        for (MealyTransition t : model.getModelTransitions()) {
            final LocationState m = middle.get(Pair.with(t.getSource(), t.getInput()));
            builder.addInputTransition(t.getSource(), m, t.getInput());
            builder.addOutputTransition(m, t.getDestination(), t.getOutput());
        }
        builder.setStartLocation(model.getStartLocation());
        return builder.build();
    }

    /**
     * Each s -i/o-> t becomes s -i-> m -o-> t as in Mealy2IaNonDetModel. The Mealy locations
     * accept and the new ones reject, so the language is the set of the model's traces
     * i1 o1 i2 o2 ...
     */
    public static NfaModel Mealy2FaModel(final MealyNonDetModel model) {
        final NfaModel.ImmutableBuilder builder = new NfaModel.ImmutableBuilder();
        final Map<Pair<LocationState, InputAction>, LocationState> middle = middleLocations(model);
        final Map<LocationState, MooreLocationState> fa = new HashMap<>();
        middle.values().forEach(m -> fa.put(m, new MooreLocationState(m.getId(), m.getId(), FaBaseModel.REJECT)));
        final Function<LocationState, MooreLocationState> accepting = l -> fa.computeIfAbsent(l,
                k -> new MooreLocationState(k.getId(), k.getDescriptor(), FaBaseModel.ACCEPT));
        for (MealyTransition t : model.getModelTransitions()) {
            final MooreLocationState m = fa.get(middle.get(Pair.with(t.getSource(), t.getInput())));
            builder.addTransition(accepting.apply(t.getSource()), m, t.getInput());
            builder.addTransition(m, accepting.apply(t.getDestination()), new InputAction(t.getOutput().getName()));
        }
        builder.setStartLocation(accepting.apply(model.getStartLocation()));
        return builder.build();
    }

    private static Map<Pair<LocationState, InputAction>, LocationState> middleLocations(final MealyNonDetModel model) {
        final Set<String> ids = new HashSet<>();
        model.getLocations().forEach(l -> ids.add(l.getId()));
        ids.add(model.getStartLocation().getId());
        final Map<Pair<LocationState, InputAction>, LocationState> middle = new LinkedHashMap<>();
        for (MealyTransition t : model.getModelTransitions()) {
            final Pair<LocationState, InputAction> key = Pair.with(t.getSource(), t.getInput());
            if (!middle.containsKey(key)) {
                String id = t.getSource().getId() + "_" + t.getInput().getName();
                while (!ids.add(id)) {
                    id += "_";
                }
                middle.put(key, new LocationState(id));
            }
        }
        return middle;
    }

    /**
     * Swaps input and output: each s -i/o-> t becomes s -o/i-> t, with the same start location.
     */
    public static MealyNonDetModel Mealy2InversedMealyModel(final MealyNonDetModel model) {
        final MealyNonDetModel.ImmutableBuilder builder = new MealyNonDetModel.ImmutableBuilder();
        for (MealyTransition t : model.getModelTransitions()) {
            builder.addTransition(t.getSource(), t.getDestination(), new InputAction(t.getOutput().getName()),
                    new OutputAction(t.getInput().getName()));
        }
        builder.setStartLocation(model.getStartLocation());
        return builder.build();
    }
}

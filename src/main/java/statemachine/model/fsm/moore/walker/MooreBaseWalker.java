package statemachine.model.fsm.moore.walker;

import java.util.Optional;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.walker.ResetState;
import statemachine.interfaces.system.walker.StartLocation;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.MooreLocationState;
import statemachine.model.elements.transition.InputMooreTransition;
import statemachine.model.fsm.moore.MooreModel;

/**
 * Tracks one current location; each step returns the output of the location reached. Subclasses
 * choose the transition an input takes.
 */
@NonNullByDefault
public abstract class MooreBaseWalker<M extends MooreModel> implements ResetState<MooreLocationState>,
        StartLocation<MooreLocationState> {

    protected MooreLocationState currentLocation;
    protected MooreLocationState traceStartLocation;
    protected M model;

    public MooreBaseWalker(final M model) {
        this.model = model;
        currentLocation = traceStartLocation = model.getStartLocation();
    }

    /**
     * The transition input takes from the current location, empty when there is none.
     */
    protected abstract Optional<InputMooreTransition> chooseTransition(InputAction input);

    public MooreLocationState getLocation() {
        return currentLocation;
    }

    public @NonNull M getModel() {
        return model;
    }

    @Override
    public void resetState() {
        currentLocation = traceStartLocation;
    }

    @Override
    public void setStartLocation(final MooreLocationState location) {
        traceStartLocation = location;
        currentLocation = location;
    }

    public boolean checkInputPossible(final InputAction input) {
        return !model.getModelTransitions(currentLocation, input).isEmpty();
    }

    /**
     * Empty, and the location unchanged, when input has no transition from the current location.
     */
    public Optional<OutputAction> stepInput(final InputAction input) {
        return chooseTransition(input).map(this::stepTransition);
    }

    /**
     * Moves to the destination without checking that the transition leaves the current location.
     */
    public OutputAction stepTransition(final InputMooreTransition transition) {
        currentLocation = transition.getDestination();
        return currentLocation.getOutput();
    }
}

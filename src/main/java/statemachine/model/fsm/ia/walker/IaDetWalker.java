/*
 * Steps a deterministic interface action model one action at a time. Each check and each step asks
 * the model for the single transition leaving currentLocation on the given input or output; a
 * check only reports whether that transition exists, while a step moves to its destination.
 */
package statemachine.model.fsm.ia.walker;

import java.util.Optional;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.walker.StepInputOrOutput;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.InputTransition;
import statemachine.model.elements.transition.OutputTransition;
import statemachine.model.fsm.ia.IaDetModelInterface;

@NonNullByDefault
public class IaDetWalker extends IaBaseWalker<IaDetModelInterface>
		implements StepInputOrOutput<LocationState, InputAction, OutputAction> {
	public IaDetWalker(IaDetModelInterface model) {
		super(model);
	}

	@Override
	public boolean checkInputPossible(InputAction action) {
		Optional<InputTransition> optTransition = model.getTriggeredTransition(currentLocation, action);
		return optTransition.isPresent();
	}

	@Override
	public boolean checkOutputPossible(OutputAction action) {
		Optional<OutputTransition> optTransition = model.getSystemTransition(currentLocation, action);
		return optTransition.isPresent();
	}

	@Override
	public void stepInput(InputAction action) {
		Optional<InputTransition> optTransition = model.getTriggeredTransition(currentLocation, action);
		// An action with no transition from the current location leaves the location unchanged
		// instead of failing, so call checkInputPossible first to tell a refused input apart from
		// a self-loop.
		if (optTransition.isPresent()) {
			currentLocation = optTransition.get().getDestination();
		}
	}

	@Override
	public void stepOutput(OutputAction action) {
		Optional<OutputTransition> optTransition = model.getSystemTransition(currentLocation, action);
		if (optTransition.isPresent()) {
			currentLocation = optTransition.get().getDestination();
		}
	}

	/**
	 * Moves straight to the transition's destination without checking that its source is the
	 * current location.
	 */
	public void stepTransition(InputTransition transition) {
		currentLocation = transition.getDestination();
	}

	public void stepTransition(OutputTransition transition) {
		currentLocation = transition.getDestination();
	}
}

/*
 * Walks a deterministic IaFa model one action at a time from the current location. Input steps
 * follow the model's triggered transition, and output steps follow its system transition. The
 * check methods run the same lookup without moving. When no transition matches, a step leaves the
 * location unchanged and signals nothing, so a caller that must know whether the walker moved has
 * to call the matching check first, which costs a second lookup.
 */
package statemachine.model.fsm.iafa.walker;

import java.util.Optional;

import org.eclipse.jdt.annotation.NonNullByDefault;

import statemachine.interfaces.system.walker.StepInputOrOutput;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.MooreLocationState;
import statemachine.model.elements.transition.InputMooreTransition;
import statemachine.model.elements.transition.OutputMooreTransition;
import statemachine.model.fsm.iafa.IaFaDetInterface;

@NonNullByDefault
public class IaFaDetWalker extends IaFaBaseWalker<IaFaDetInterface> implements StepInputOrOutput<MooreLocationState, InputAction, OutputAction>{
	
	public IaFaDetWalker(IaFaDetInterface model) {
		super(model);
	}
	
	@Override
	public boolean checkInputPossible(InputAction action) {
		Optional<InputMooreTransition> optTransition = model.getTriggeredTransition(currentLocation, action);
		return optTransition.isPresent();
	}

	@Override
	public boolean checkOutputPossible(OutputAction action) {
		Optional<OutputMooreTransition> optTransition = model.getSystemTransition(currentLocation, action);
		return optTransition.isPresent();
	}
	
	@Override
	public void stepInput(InputAction action) {
		Optional<InputMooreTransition> optTransition = model.getTriggeredTransition(currentLocation, action);
		// With no matching transition the walker stays put; for example, from s with no transition
		// on input a it remains at s.
		if(optTransition.isPresent()){
			currentLocation = optTransition.get().getDestination();
		}
	}
	
	@Override
	public void stepOutput(OutputAction action) {
		Optional<OutputMooreTransition> optTransition = model.getSystemTransition(currentLocation, action);
		if(optTransition.isPresent()){
			currentLocation = optTransition.get().getDestination();
		}
	}	
}

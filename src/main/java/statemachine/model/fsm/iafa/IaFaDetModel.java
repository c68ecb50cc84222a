package statemachine.model.fsm.iafa;

import com.google.common.collect.ImmutableSet;

import java.util.Optional;

import org.eclipse.jdt.annotation.NonNull;

import statemachine.model.Util;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.MooreLocationState;
import statemachine.model.elements.transition.InputMooreTransition;
import statemachine.model.elements.transition.OutputMooreTransition;

/**
 * IA FA model constrained to deterministic interface action models.
 * 
 */
public class IaFaDetModel extends IaFaBaseModel implements IaFaDetInterface {

	public static final class ImmutableBuilder extends IaFaBaseModel.ImmutableBuilder {

		public IaFaDetModel build() {
			// The determinism check runs in the constructor, so build() throws on a
			// nondeterministic model instead of returning one.
			super.baseBuild();
			return new IaFaDetModel(this);
		}
	}

	private IaFaDetModel(ImmutableBuilder builder) {
		super(builder);

		// check deterministic
		for (MooreLocationState location : loc2inputtrans.keySet()) {
			// Only locations that are keys of loc2inputtrans are checked, each against the whole
			// input alphabet; the lookups are made only for their side effect.
			for (InputAction action : inputalphabet) {
				// builds exception at construction if nondet
				getTriggeredTransition(location, action);
			}
		}
		// The same check for output transitions, over the whole output alphabet.
		for (MooreLocationState location : loc2outputtrans.keySet()) {
			for (OutputAction action : outputalphabet) {
				getSystemTransition(location, action);
			}
		}
	}

	/**
	 * Fails in the same way as build() when the given model has two transitions for one location
	 * and action.
	 */
	public static IaFaDetModel fromIaFaModel(IaFaModel model) {
		IaFaDetModel.ImmutableBuilder builder = new IaFaDetModel.ImmutableBuilder();
		builder.addFromIaFaModel(model);
		return builder.build();
	}

	// ------------------------------------------------------------------------
	// Deterministic wrappers
	// ------------------------------------------------------------------------
	/**
	 * For a given location and action get the transition, if any. The model is deterministic,
	 * so at most one transition is expected.
	 * 
	 * @param location current location
	 * @param action input action triggering a behaviour
	 */
	@Override
	public Optional<InputMooreTransition> getTriggeredTransition(MooreLocationState location, InputAction action) {
		ImmutableSet<@NonNull InputMooreTransition> transitions = this.getModelInputTransitions(location, action);
		return Util.getOptionalTransition(transitions);
	}

	/**
	 * For a given location and action get the transition, if any. The model is deterministic,
	 * so at most one transition is expected.
	 * 
	 * @param location current location
	 * @param action output action produced by the system
	 */
	@Override
	public Optional<OutputMooreTransition> getSystemTransition(MooreLocationState location, OutputAction action) {
		ImmutableSet<@NonNull OutputMooreTransition> transitions = this.getModelOutputTransitions(location, action);
		return Util.getOptionalTransition(transitions);
	}

	/**
	 * Without a matching transition the state is returned unchanged, which looks the same to a
	 * caller as a self-loop.
	 */
	@Override
	public MooreLocationState getSystemsNextState(MooreLocationState state, InputAction input) {
		Optional<InputMooreTransition> optTrans = getTriggeredTransition(state, input);
		if (optTrans.isPresent()) {
			return optTrans.get().getDestination();
		}
		return state;
	}

	/**
	 * As for inputs, a missing transition yields the unchanged state.
	 */
	@Override
	public MooreLocationState getSystemsNextState(MooreLocationState state, OutputAction output) {
		Optional<OutputMooreTransition> optTrans = getSystemTransition(state, output);
		if (optTrans.isPresent()) {
			return optTrans.get().getDestination();
		}
		return state;
	}
}

/*
 * Deterministic IA that adds no state to IaBaseModel. Its constructor runs a lookup for every
 * location and action, and its two lookups turn the filtered transition sets into Optionals
 * through Util.getOptionalTransition. fromIAModel copies the input and output transitions of any
 * IaModel into a fresh builder and builds from it.
 */
package statemachine.model.fsm.ia;

import java.util.Optional;

import statemachine.model.Util;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.transition.InputTransition;
import statemachine.model.elements.transition.OutputTransition;

public class IaDetModel extends IaBaseModel implements IaDetModelInterface {

	public final static class ImmutableBuilder extends IaBaseModel.ImmutableBuilder {

		public IaDetModel build() {
			return new IaDetModel(this);
		}
	}

	/**
	 * Looks up every location and action once, so a nondeterministic model fails at construction.
	 */
	private IaDetModel(ImmutableBuilder builder) {
		super(builder);
		// Only locations with transitions of the kind are keys, and each one is looked up against
		// the whole alphabet of that kind; the lookup results are discarded.
		for (LocationState location : loc2inputtrans.keySet()) {
			for (InputAction action : inputalphabet) {
				getTriggeredTransition(location, action);
			}
		}
		for (LocationState location : loc2outputtrans.keySet()) {
			for (OutputAction action : outputalphabet) {
				getSystemTransition(location, action);
			}
		}
	}

	/**
	 * Hidden transitions are dropped, as the model has no hidden behaviour; only input and output
	 * transitions and the start location are copied.
	 */
	public static IaDetModel fromIAModel(IaModel model) {
		ImmutableBuilder builder = new ImmutableBuilder();
		// Transitions go through addTransition, so a location that only hidden transitions touch
		// is not part of the new model.
		model.getModelInputTransitions().forEach(builder::addTransition);
		model.getModelOutputTransitions().forEach(builder::addTransition);
		builder.setStartLocation(model.getStartLocation());
		return builder.build();
	}

	@Override
	public Optional<InputTransition> getTriggeredTransition(LocationState location, InputAction action) {
		return Util.getOptionalTransition(getModelInputTransitions(location, action));
	}

	@Override
	public Optional<OutputTransition> getSystemTransition(LocationState location, OutputAction action) {
		return Util.getOptionalTransition(getModelOutputTransitions(location, action));
	}
}

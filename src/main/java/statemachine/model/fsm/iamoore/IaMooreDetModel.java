/*
 * Adds single-transition lookups and next-state queries on top of the base model, resolving each
 * (location, action) pair through Util.getOptionalTransition. Instances come only from the nested
 * builder or from fromIAModel, because the constructor is private.
 */
package statemachine.model.fsm.iamoore;

import com.google.common.collect.ImmutableSet;

import java.util.Optional;

import org.eclipse.jdt.annotation.NonNull;

import statemachine.interfaces.system.properties.InputDeterministic;
import statemachine.interfaces.system.properties.OutputDeterministic;
import statemachine.interfaces.system.properties.StateDeterministic;
import statemachine.model.Util;
import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.MooreLocationState;
import statemachine.model.elements.transition.InputMooreTransition;
import statemachine.model.elements.transition.OutputMooreTransition;

public class IaMooreDetModel extends IaMooreBaseModel implements StateDeterministic<MooreLocationState, InputAction, OutputAction>, InputDeterministic<MooreLocationState, InputAction, InputMooreTransition>, OutputDeterministic<MooreLocationState, OutputAction, OutputMooreTransition> {

	public final static class ImmutableBuilder extends IaMooreBaseModel.ImmutableBuilder{

		public IaMooreDetModel build(){
			super.baseBuild();
			return new IaMooreDetModel(this);
		}
	}
	
	private IaMooreDetModel(ImmutableBuilder builder){
		super(builder);
		//check for determinism
		for(MooreLocationState location : loc2inputtrans.keySet()){
			for(InputAction action : inputalphabet){
				getTriggeredTransition(location, action);
			}
		}
		for(MooreLocationState location : loc2outputtrans.keySet()){
			for(OutputAction action : outputalphabet){
				getSystemTransition(location, action);
			}
		}
	}

	/**
	 * Uses addFromIaMooreModel, so hidden transitions of the source model are not copied.
	 */
	public static IaMooreDetModel fromIAModel(IaMooreModel model){
		ImmutableBuilder builder = new ImmutableBuilder();
		builder.addFromIaMooreModel(model);
		return builder.build();
	}

	@Override
	public Optional<InputMooreTransition> getTriggeredTransition(MooreLocationState location, InputAction action) {
		@NonNull ImmutableSet<@NonNull InputMooreTransition> transitions = getModelInputTransitions(location, action);
		return Util.getOptionalTransition(transitions);
	}

	@Override
	public Optional<OutputMooreTransition> getSystemTransition(MooreLocationState location, OutputAction action) {
		@NonNull ImmutableSet<@NonNull OutputMooreTransition> transitions = getModelOutputTransitions(location, action);
		return Util.getOptionalTransition(transitions);
	}

	/**
	 * With no matching transition the given state is returned unchanged; for example, state s with
	 * no transition on input a yields s.
	 */
	@Override
	public MooreLocationState getSystemsNextState(MooreLocationState state, InputAction input) {
		Optional<InputMooreTransition> optTrans = getTriggeredTransition(state, input);
		if(optTrans.isPresent()){
			return optTrans.get().getDestination();
		}
		return state;
	}

	@Override
	public MooreLocationState getSystemsNextState(MooreLocationState state, OutputAction output) {
		Optional<OutputMooreTransition> optTrans = getSystemTransition(state, output);
		if(optTrans.isPresent()){
			return optTrans.get().getDestination();
		}
		return state;
	}

}

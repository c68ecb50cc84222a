/*
 * Turns an IA FA model into three other forms by copying its transitions and start location into a
 * fresh builder. The IA form rebuilds each location as a plain location with the same id and
 * descriptor. The LTS form is produced from that IA form. The finite automaton form keeps the
 * Moore locations and encodes each action's direction in its label.
 */
package statemachine.model.fsm.iafa.conversion;

import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.location.LocationState;
import statemachine.model.elements.location.MooreLocationState;
import statemachine.model.elements.transition.InputMooreTransition;
import statemachine.model.elements.transition.OutputMooreTransition;
import statemachine.model.fsm.fa.NfaModel;
import statemachine.model.fsm.ia.IaNonDetModel;
import statemachine.model.fsm.ia.conversion.LtsZip;
import statemachine.model.fsm.iafa.IaFaModel;
import statemachine.model.fsm.lts.LtsNonDetModel;

/**
 * Converts an IA FA model into simpler automaton types. The IA conversion keeps only the
 * location ids and descriptors, dropping the location outputs.
 * 
 */
public class IaFaZip {

	public static LtsNonDetModel zipIaFa2Lts(IaFaModel model) {
		return LtsZip.zipIa2Lts(zipIaFa2Ia(model));
	}

	public static IaNonDetModel zipIaFa2Ia(IaFaModel model) {
		IaNonDetModel.ImmutableBuilder builder = new IaNonDetModel.ImmutableBuilder();

		// add transitions
		for (InputMooreTransition trans : model.getModelInputTransitions()) {
			MooreLocationState src = trans.getSource();
			MooreLocationState dst = trans.getDestination();

			// A new location is made for each endpoint of each transition, carrying only id and
			// descriptor, so the Moore output of the location is dropped.
			LocationState newSrc = new LocationState(src.getId(), src.getDescriptor());
			LocationState newDst = new LocationState(dst.getId(), dst.getDescriptor());

			builder.addInputTransition(newSrc, newDst, trans.getInput());
		}

		// Output transitions are copied the same way, so each transition keeps its action while
		// its locations lose their outputs.
		for (OutputMooreTransition trans : model.getModelOutputTransitions()) {
			MooreLocationState src = trans.getSource();
			MooreLocationState dst = trans.getDestination();

			LocationState newSrc = new LocationState(src.getId(), src.getDescriptor());
			LocationState newDst = new LocationState(dst.getId(), dst.getDescriptor());

			builder.addOutputTransition(newSrc, newDst, trans.getOutput());
		}

		// The start location is rebuilt in the same way, with the same id and descriptor as the
		// copies made for its transitions.
		MooreLocationState start = model.getStartLocation();
		LocationState newStart = new LocationState(start.getId(), start.getDescriptor());

		builder.setStartLocation(newStart);

		return builder.build();
	}

	public static NfaModel zipIaFa2Fa(IaFaModel model) {
		NfaModel.ImmutableBuilder builder = new NfaModel.ImmutableBuilder();

		// add transitions
		for (InputMooreTransition trans : model.getModelInputTransitions()) {
			// Input and output transitions both become InputAction labels in the automaton, and
			// the prefix keeps them apart: input a becomes ?a and output a becomes !a.
			builder.addTransition(trans.getSource(), trans.getDestination(),
					new InputAction("?" + trans.getInput().getName()));
		}

		for (OutputMooreTransition trans : model.getModelOutputTransitions()) {
			builder.addTransition(trans.getSource(), trans.getDestination(),
					new InputAction("!" + trans.getOutput().getName()));
		}

		builder.setStartLocation(model.getStartLocation());

		return builder.build();
	}
}

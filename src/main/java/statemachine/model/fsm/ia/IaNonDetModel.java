/*
 * Nondeterministic IA, built only through its ImmutableBuilder, whose build hands itself to the
 * private constructor; printSimpleStatistics reads a model file and prints its statistics.
 */
package statemachine.model.fsm.ia;

import statemachine.model.fsm.ia.file.Import;

public class IaNonDetModel extends IaBaseModel {

	public final static class ImmutableBuilder extends IaBaseModel.ImmutableBuilder {

		public IaNonDetModel build() {
			return new IaNonDetModel(this);
		}
	}

	private IaNonDetModel(ImmutableBuilder builder) {
		super(builder);
	}

	/**
	 * Prints one statistics line of the IA in the file.
	 */
	public static void printSimpleStatistics(String filename) {
		System.out.println(Import.IaNonDetModelFrom(filename).getSimpleStatistics());
	}
}

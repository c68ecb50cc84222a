package statemachine.model.graphs.digraph;

/**
 * A multi digraph in which every transition a->b has a transition b->a back.
 */
public class SymmetricMultiDiGraphModel extends DiGraphBaseModel {

	private SymmetricMultiDiGraphModel(ImmutableBuilder builder) {
		super(builder);
	}

	public static final class ImmutableBuilder extends DiGraphBaseModel.ImmutableBuilder<SymmetricMultiDiGraphModel> {

		/**
		 * @param verify whether to check that each transition has one in the opposite direction; throws if one lacks it
		 */
		public SymmetricMultiDiGraphModel build(boolean verify) {
			super.baseBuild();
			SymmetricMultiDiGraphModel model = new SymmetricMultiDiGraphModel(this);
			if (verify && !transitions.stream().allMatch(t -> loc2trans.get(t.getDestination()).stream()
					.anyMatch(back -> back.getDestination().equals(t.getSource())))) {
				throw new RuntimeException("error in SymmetricMultiDiGraphModel model; a transition has no transition in the opposite direction");
			}
			return model;
		}

		@Override
		public SymmetricMultiDiGraphModel build() {
			return build(true);
		}
	}

}

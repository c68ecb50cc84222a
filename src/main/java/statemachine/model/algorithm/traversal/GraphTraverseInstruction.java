package statemachine.model.algorithm.traversal;

/**
 * Callback answer: SKIP passes over one node or edge; ABORT ends the whole traversal.
 */
public enum GraphTraverseInstruction {
	SKIP, TRAVERSE, ABORT
}

package statemachine.model.algorithm.traversal;

/**
 * Traversal state of a location; every location starts WHITE.
 */
public enum GraphNodeColor {
	WHITE, // you don't know it yet
	GRAY, // you have discovered it
	BLACK
	// you are done with it
}

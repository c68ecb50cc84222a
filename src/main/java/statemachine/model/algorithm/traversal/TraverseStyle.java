/*
 * Names the two traversal orders, depth first and breadth first.
 */
package statemachine.model.algorithm.traversal;

public enum TraverseStyle {
	DFS, BFS
}

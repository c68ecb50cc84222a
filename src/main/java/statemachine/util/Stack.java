package statemachine.util;

/**
 * A last-in-first-out stack.
 */
public interface Stack<T> {

	void push(T item);

	/** Removes and returns the item pushed last. */
	T pop();

	boolean isEmpty();
}

package statemachine.util;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A Stack on an ArrayDeque; null items are not allowed.
 */
public class DequeStack<T> implements Stack<T> {

	private final Deque<T> deque = new ArrayDeque<>();

	@Override
	public void push(T item) {
		deque.push(item);
	}

	@Override
	public T pop() {
		return deque.pop();
	}

	@Override
	public boolean isEmpty() {
		return deque.isEmpty();
	}
}

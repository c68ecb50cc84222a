package statemachine.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DequeStackTest {

    /** Depth-first traversal relies on last-in-first-out pops. */
    @Test
    void popsLastPushedFirst() {
        Stack<String> stack = new DequeStack<>();
        stack.push("a");
        stack.push("b");
        stack.push("c");
        assertEquals("c", stack.pop());
        stack.push("d");
        assertEquals("d", stack.pop());
        assertEquals("b", stack.pop());
        assertEquals("a", stack.pop());
        assertTrue(stack.isEmpty());
    }
}

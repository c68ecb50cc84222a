package statemachine.model.elements.transition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import statemachine.model.elements.location.GraphLocation;

class TransitionEqualityTest {

    static final GraphLocation A = new GraphLocation("a");
    static final GraphLocation B = new GraphLocation("b");

    static DiGraphTransition t(GraphLocation source, GraphLocation destination, String label) {
        return new DiGraphTransition(source, destination, Map.of("label", label));
    }

    /** Parallel edges with other labels stay apart; relabelling in place keeps a transition findable. */
    @Test
    void graphTransitionsAreValues() {
        assertEquals(t(A, B, "x"), t(new GraphLocation("a"), new GraphLocation("b"), "x"));
        assertNotEquals(t(A, B, "x"), t(A, B, "y"));
        assertNotEquals(t(A, B, "x"), t(B, A, "x"));

        DiGraphTransition transition = t(A, B, "x");
        Set<DiGraphTransition> set = new HashSet<>(Set.of(transition));
        transition.getAttributes().put("label", "z");
        assertTrue(set.contains(transition));
        // A transition built from another's attributes gets its own copy (the original is kept for undo).
        new DiGraphTransition(B, A, transition.getAttributes()).getAttributes().put("label", "changed");
        assertEquals("z", transition.getLabel());

        // Undirected edges are equal in either direction, so a multigraph keeps a-b once.
        assertEquals(Set.of(new GraphTransition(A, B)), Set.of(new GraphTransition(B, A)));
        assertNotEquals(new GraphTransition(A, B), new GraphTransition(A, B, Map.of("label", "x")));
    }
}

package statemachine.model.elements.transition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import statemachine.model.elements.action.InputAction;
import statemachine.model.elements.action.OutputAction;
import statemachine.model.elements.location.GraphLocation;
import statemachine.model.elements.location.LocationState;
import statemachine.util.Attributes;

class TransitionEqualityTest {

    static final GraphLocation A = new GraphLocation("a");
    static final GraphLocation B = new GraphLocation("b");

    static DiGraphTransition t(GraphLocation source, GraphLocation destination, String label) {
        return new DiGraphTransition(source, destination, Map.of("label", label));
    }

    /** Parallel edges with other labels stay apart; relabelling in place keeps a transition findable. */
    @Test
    void diGraphTransitionsAreValues() {
        assertEquals(t(A, B, "x"), t(new GraphLocation("a"), new GraphLocation("b"), "x"));
        assertNotEquals(t(A, B, "x"), t(A, B, "y"));
        assertNotEquals(t(A, B, "x"), t(B, A, "x"));

        DiGraphTransition transition = t(A, B, "x");
        Set<DiGraphTransition> set = new HashSet<>(Set.of(transition));
        transition.getAttributes().put("label", "z");
        assertTrue(set.contains(transition));

        // A transition built from another's attributes gets its own copy (the original is kept for undo).
        Attributes shared = transition.getAttributes();
        new DiGraphTransition(B, A, shared).getAttributes().put("label", "changed");
        assertEquals("z", transition.getLabel());
    }

    @Test
    void diGraphTransitionOrders() {
        List<DiGraphTransition> transitions = new ArrayList<>(List.of(t(B, A, "a"), t(A, B, "y"), t(A, B, "x"), t(A, A, "z")));
        transitions.sort(null);
        assertEquals(List.of(t(A, A, "z"), t(A, B, "x"), t(A, B, "y"), t(B, A, "a")), transitions);

        // Canonical order at a location ignores ids: label first, then the other end's label.
        GraphLocation c = new GraphLocation("c", Map.of("label", "0"));
        List<DiGraphTransition> out = new ArrayList<>(List.of(t(A, B, "y"), t(A, B, "x"), t(A, c, "x")));
        out.sort(out.get(0).getCanonicalComparator(A));
        assertEquals(List.of(t(A, c, "x"), t(A, B, "x"), t(A, B, "y")), out);
    }

    @Test
    void automatonAndGraphTransitionsAreValues() {
        LocationState q0 = new LocationState("q0");
        LocationState q1 = new LocationState("q1");
        ImmutableSet<MealyTransition> mealy = ImmutableSet.of(
                new MealyTransition(q0, q1, new InputAction("a"), new OutputAction("x")),
                new MealyTransition(new LocationState("q0"), new LocationState("q1"), new InputAction("a"), new OutputAction("x")),
                new MealyTransition(q0, q1, new InputAction("a"), new OutputAction("y")));
        assertEquals(2, mealy.size());

        assertEquals(new GraphTransition(A, B), new GraphTransition(B, A));
        assertEquals(new GraphTransition(A, B).hashCode(), new GraphTransition(B, A).hashCode());
        assertNotEquals(new GraphTransition(A, B), new GraphTransition(A, B, Map.of("label", "x")));
        assertEquals(B, new GraphTransition(A, B).getOtherLocation(A));
        assertEquals(A, new GraphTransition(A, B).getOtherLocation(B));
    }
}

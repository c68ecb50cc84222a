package statemachine.model.elements.location;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import statemachine.model.elements.action.OutputAction;

class LocationEqualityTest {

    /** Re-parsed graph locations must find the originals, whose attributes change in place. */
    @Test
    void graphLocationsAreEqualByIdOnly() {
        GraphLocation original = new GraphLocation("q0", Map.of("label", "a"));
        Set<GraphLocation> set = new HashSet<>(Set.of(original));
        original.getAttributes().put("label", "b");
        original.getAttributes().put("color", "red");
        assertTrue(set.contains(new GraphLocation("q0")));
        assertNotEquals(new GraphLocation("q1"), original);

        List<GraphLocation> sorted = new ArrayList<>(List.of(new GraphLocation("b"), new GraphLocation("a")));
        sorted.sort(null);
        assertEquals("[a, b]", sorted.toString());
    }

    @Test
    void stateLocationsAreEqualByContent() {
        assertEquals(new LocationState("q0"), new LocationState("q0", null));
        assertNotEquals(new LocationState("q0", "x"), new LocationState("q0", "y"));
        assertNotEquals(new LocationState("q0"), new GraphLocation("q0"));
        OutputAction accept = new OutputAction("ACCEPT");
        assertEquals(new MooreLocationState("q0", "d", accept), new MooreLocationState("q0", "d", new OutputAction("ACCEPT")));
        assertNotEquals(new MooreLocationState("q0", "d", accept), new MooreLocationState("q0", "d", new OutputAction("REJECT")));
        // A copy under a new id keeps the very output instance, which acceptors compare by identity.
        assertTrue(new MooreLocationState("q0", "d", accept).withId("s0").getOutput() == accept);
    }
}

/*
 * Pins down equality for the location kinds. A graph location is equal by id alone, so a HashSet
 * still finds it after its attributes change in place. Location states compare by their full
 * content. A state never equals a graph location with the same id.
 */
package statemachine.model.elements.location;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import statemachine.model.elements.action.OutputAction;

class LocationEqualityTest {

    /** Re-parsed graph locations must find the originals, whose attributes change in place. */
    @Test
    void graphLocationsAreEqualByIdOnlyStateLocationsByContent() {
        GraphLocation original = new GraphLocation("q0", Map.of("label", "a"));
        Set<GraphLocation> set = new HashSet<>(Set.of(original));
        original.getAttributes().put("label", "b");
        assertTrue(set.contains(new GraphLocation("q0")));
        assertNotEquals(new GraphLocation("q1"), original);

        // Leaving out the second argument matches passing null explicitly.
        assertEquals(new LocationState("q0"), new LocationState("q0", null));
        assertNotEquals(new LocationState("q0", "x"), new LocationState("q0", "y"));
        assertNotEquals(new LocationState("q0"), new GraphLocation("q0"));
        assertNotEquals(new MooreLocationState("q0", "d", new OutputAction("ACCEPT")), new MooreLocationState("q0", "d", new OutputAction("REJECT")));
    }
}

package statemachine.model.elements.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Actions rebuilt from names are used as keys and compared; the kind counts. */
class BaseActionTypeTest {

    @Test
    void equalByClassAndNameOrderedByName() {
        assertEquals(new InputAction("a"), new InputAction("a"));
        // A recorded !x must not match a replayed ?x.
        assertNotEquals(new OutputAction("x"), new InputAction("x"));
        assertNotEquals(new Action("x"), new InputAction("x"));

        List<BaseActionType> actions = new ArrayList<>(List.of(new OutputAction("b"), new InputAction("c"),
                new InputAction("a"), new InputAction("b")));
        actions.sort(null);
        assertEquals("[?a, ?b, !b, ?c]", actions.toString());
    }
}

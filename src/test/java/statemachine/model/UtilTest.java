package statemachine.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.collect.ImmutableSet;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class UtilTest {

    /** Deterministic models rely on more than one transition being refused. */
    @Test
    void getOptionalTransition() {
        assertEquals(Optional.empty(), Util.getOptionalTransition(ImmutableSet.of()));
        assertEquals(Optional.of("t"), Util.getOptionalTransition(ImmutableSet.of("t")));
        assertThrows(RuntimeException.class, () -> Util.getOptionalTransition(ImmutableSet.of("t", "u")));
    }
}

/*
 * Checks the plan codec's input checks and how argument rows are built from a source's values.
 */
package org.teavm.junit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Named;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.provider.Arguments;

class JupiterArgumentsTest {
    @Test
    void codecRejectsMalformedPlans() {
        assertEquals(Map.of(), JupiterArgumentsPlanCodec.decode(""));
        // These entries are rejected for having four fields, for the unknown source LIST, and for
        // a first field without '(' that is no method reference.
        for (var malformed : List.of("a.B.c()void FIELD a.C rows", "a.B.c()void LIST a.C r 1", "c FIELD a.C r 1")) {
            assertThrows(IllegalArgumentException.class, () -> JupiterArgumentsPlanCodec.decode(malformed));
        }
    }

    @Test
    void rowsUnwrapNamedAndRejectShortRows() {
        // The test expects a bare value to become a one-value row and Named to give its payload.
        // The two-value row stays whole with one parameter, leaving TestEntryPoint to trim it.
        assertArrayEquals(new Object[][] { { 1 }, { "x", 2 } },
                JupiterArgumentsRuntime.fromMethod(Stream.of(1, Arguments.of(Named.of("n", "x"), 2)), 1));
        var error = assertThrows(IllegalArgumentException.class,
                () -> JupiterArgumentsRuntime.fromMethod(List.of(Arguments.of(1, 2), Arguments.of(3)), 2));
        // Rows are counted from 1 in the message, so the second, one-value row is #2.
        assertEquals("Arguments #2 provide 1 values, but 2 parameters are declared", error.getMessage());
    }
}

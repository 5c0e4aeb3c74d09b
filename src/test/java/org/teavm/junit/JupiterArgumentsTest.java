package org.teavm.junit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.junit.jupiter.api.Named;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.provider.Arguments;
import org.teavm.model.MethodReference;

class JupiterArgumentsTest {
    @Test
    void codecReadsBackWhatItWritesAndRejectsMalformedPlans() {
        var plans = Map.of(MethodReference.parse("a.B.c(int,java.lang.String[])void"),
                new JupiterArgumentsPlan(JupiterArgumentsPlan.Source.FIELD, "a.C", "rows", 2));
        assertEquals(plans, JupiterArgumentsPlanCodec.decode(JupiterArgumentsPlanCodec.encode(plans)));
        assertEquals(Map.of(), JupiterArgumentsPlanCodec.decode(""));
        assertThrows(IllegalArgumentException.class, () -> JupiterArgumentsPlanCodec.decode("a.B.c()void FIELD a.C rows"));
        assertThrows(IllegalArgumentException.class, () -> JupiterArgumentsPlanCodec.decode("a.B.c()void LIST a.C r 1"));
        assertThrows(IllegalArgumentException.class, () -> JupiterArgumentsPlanCodec.decode("c FIELD a.C rows 1"));
    }

    @Test
    void rowsUnwrapNamedAndRejectShortRowsAndUnknownSources() {
        assertArrayEquals(new Object[][] { { 1 }, { "x", 2 } },
                JupiterArgumentsRuntime.fromMethod(Stream.of(1, Arguments.of(Named.of("n", "x"), 2)), 1));
        var error = assertThrows(IllegalArgumentException.class,
                () -> JupiterArgumentsRuntime.fromMethod(List.of(Arguments.of(1, 2), Arguments.of(3)), 2));
        assertEquals("Arguments #2 provide 1 values, but 2 parameters are declared", error.getMessage());
        assertThrows(IllegalArgumentException.class, () -> JupiterArgumentsRuntime.fromField(null, 1));
        assertThrows(IllegalArgumentException.class,
                () -> JupiterArgumentsRuntime.fromField((Supplier<Object>) () -> "x", 1));
    }
}

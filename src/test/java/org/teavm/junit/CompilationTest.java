package org.teavm.junit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.junit.jupiter.api.Named;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.provider.Arguments;
import org.teavm.hostruntime.HostRuntime;
import org.teavm.model.MethodReference;
import org.teavm.vm.TeaVM;

class CompilationTest {
    static final List<String> ROWS = new ArrayList<>();

    @TempDir
    File directory;

    static class Rows {
        static Stream<Arguments> source() {
            return Stream.of(Arguments.of(1, "a"), Arguments.of(2, "b", "extra"));
        }

        void check(int number, String letter) {
            ROWS.add(number + letter);
        }
    }

    @Test
    void wholeClassPluginRunsTheChosenRowOfAPlannedMethod() throws Exception {
        var check = "org.teavm.junit.CompilationTest$Rows.check(int,java.lang.String)void";
        var plans = JupiterArgumentsPlanCodec.encode(Map.of(MethodReference.parse(check),
                new JupiterArgumentsPlan(JupiterArgumentsPlan.Source.METHOD, Rows.class.getName(), "source", 2)));
        var vm = new TeaVM(getClass().getClassLoader());
        TestCompilationPlugins.createEntryPointPlugin(Rows.class.getName(), List.of(MethodReference.parse(check)),
                true, plans).install(vm);
        vm.build(directory, "classes.js");
        ROWS.clear();
        assertNull(HostRuntime.run(TestPlatform.JAVASCRIPT, false, new File(directory, "classes.js"), List.of(),
                getClass().getClassLoader(), check + "#1"));
        assertEquals(List.of("2b"), ROWS);
    }

    @Test
    void codecReadsBackWhatItWritesAndRejectsMalformedPlans() {
        var plans = Map.of(MethodReference.parse("a.B.c(int,java.lang.String[])void"),
                new JupiterArgumentsPlan(JupiterArgumentsPlan.Source.FIELD, "a.C", "rows", 2));
        assertEquals(plans, JupiterArgumentsPlanCodec.decode(JupiterArgumentsPlanCodec.encode(plans)));
        assertEquals(Map.of(), JupiterArgumentsPlanCodec.decode(""));
        for (var malformed : List.of("a.B.c()void FIELD a.C rows", "a.B.c()void LIST a.C r 1", "c FIELD a.C r 1")) {
            assertThrows(IllegalArgumentException.class, () -> JupiterArgumentsPlanCodec.decode(malformed));
        }
    }

    @Test
    void rowsUnwrapNamedAndRejectShortRowsAndUnknownSources() {
        assertArrayEquals(new Object[][] { { 1 }, { "x", 2 } },
                JupiterArgumentsRuntime.fromMethod(Stream.of(1, Arguments.of(Named.of("n", "x"), 2)), 1));
        var error = assertThrows(IllegalArgumentException.class,
                () -> JupiterArgumentsRuntime.fromMethod(List.of(Arguments.of(1, 2), Arguments.of(3)), 2));
        assertEquals("Arguments #2 provide 1 values, but 2 parameters are declared", error.getMessage());
        assertThrows(IllegalArgumentException.class,
                () -> JupiterArgumentsRuntime.fromField((Supplier<Object>) () -> "x", 1));
    }
}

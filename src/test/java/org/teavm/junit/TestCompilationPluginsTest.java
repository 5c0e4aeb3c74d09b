package org.teavm.junit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.provider.Arguments;
import org.teavm.hostruntime.HostRuntime;
import org.teavm.vm.TeaVM;
import org.teavm.vm.spi.TeaVMPlugin;

class TestCompilationPluginsTest {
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

        void fail() {
            throw new IllegalStateException("kept");
        }
    }

    private String run(String argument, TeaVMPlugin... plugins) throws Exception {
        var vm = new TeaVM(getClass().getClassLoader());
        for (var plugin : plugins) {
            plugin.install(vm);
        }
        vm.build(directory, "classes.js");
        return HostRuntime.run(TestPlatform.JAVASCRIPT, false, new File(directory, "classes.js"), List.of(),
                getClass().getClassLoader(), argument);
    }

    @Test
    void wholeClassPluginRunsTheChosenRowOfAPlannedMethod() throws Exception {
        var check = TestEntryPoint.reference(Rows.class, Rows.class.getDeclaredMethod("check", int.class, String.class));
        var fail = TestEntryPoint.reference(Rows.class, Rows.class.getDeclaredMethod("fail"));
        var plans = JupiterArgumentsPlanCodec.encode(Map.of(check,
                new JupiterArgumentsPlan(JupiterArgumentsPlan.Source.METHOD, Rows.class.getName(), "source", 2)));
        ROWS.clear();
        assertNull(run(check + "#1",
                TestCompilationPlugins.createEntryPointPlugin(Rows.class.getName(), List.of(fail, check), true, plans)));
        assertEquals(List.of("2b"), ROWS);
    }

    @Test
    void exceptionPluginKeepsMessages() throws Exception {
        var fail = TestEntryPoint.reference(Rows.class, Rows.class.getDeclaredMethod("fail"));
        var plugin = TestCompilationPlugins.createEntryPointPlugin(Rows.class.getName(), List.of(fail), false);
        assertEquals("java.lang.IllegalStateException", run(fail + "#0", plugin));
        assertEquals("java.lang.IllegalStateException: kept",
                run(fail + "#0", plugin, TestCompilationPlugins.createExceptionPlugin()));
    }
}

/*
 * Runs nested @TeaVMTest classes through the Jupiter engine with EngineTestKit and checks, through
 * the shared RUNS list, which runs happened on the JVM and on each platform. record throws on a
 * repeated entry, so a test can pass on the JVM and fail on a platform, which shows the platform
 * the extension names.
 */
package org.teavm.junit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;
import static org.junit.platform.testkit.engine.EventConditions.event;
import static org.junit.platform.testkit.engine.EventConditions.finishedWithFailure;
import static org.junit.platform.testkit.engine.EventConditions.test;
import static org.junit.platform.testkit.engine.TestExecutionResultConditions.message;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.FieldSource;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.platform.testkit.engine.EngineTestKit;
import org.junit.platform.testkit.engine.Events;
import org.teavm.junit.spi.ExternalCompilationRequest;
import org.teavm.junit.spi.ExternalCompilationResult;
import org.teavm.junit.spi.ExternalTestPlatform;
import org.teavm.junit.spi.TestPlatformProvider;
import org.teavm.vm.TeaVM;

class TeaVMJupiterExtensionTest {
    /**
     * Shared by the nested classes and the platform runs; run() clears it before each engine run.
     */
    static final List<String> RUNS = new ArrayList<>();

    static Events run(Class<?> testClass, String platforms) {
        RUNS.clear();
        // Only teavm.junit.platforms is set, so the other settings take the extension's defaults.
        return EngineTestKit.engine("junit-jupiter").selectors(selectClass(testClass))
                .configurationParameters(Map.of("teavm.junit.platforms", platforms)).execute().testEvents();
    }

    static long count(String run) {
        return Collections.frequency(RUNS, run);
    }

    static void record(String run, boolean failsOffTheJvm) {
        // With failsOffTheJvm set, the first call adds the entry and any later call throws
        // IllegalStateException carrying it.
        if (failsOffTheJvm && RUNS.contains(run)) {
            throw new IllegalStateException(run);
        }
        RUNS.add(run);
    }

    @TeaVMTest
    static class Core {
        @BeforeEach
        void before() {
            RUNS.add("before");
        }

        @Test
        void passes() {
            RUNS.add("passes");
        }

        @Test
        void failsOffTheJvm() {
            record("fails", true);
        }
    }

    @Test
    void runsOnTheJvmThenEachPlatformAndNamesTheFailingOne() {
        var events = run(Core.class, "C,JAVASCRIPT");
        events.assertStatistics(s -> s.succeeded(1).failed(1));
        events.assertThatEvents().haveExactly(1, event(test("failsOffTheJvm"),
                finishedWithFailure(message("Test failed on C: java.lang.IllegalStateException: fails"))));
        // passes runs on the JVM, C and JAVASCRIPT. failsOffTheJvm passes on the JVM and throws on
        // C, and the AssertionError ends the platform loop before JAVASCRIPT. That gives 3 passes
        // and 2 + 2 + 1 = 5 @BeforeEach calls.
        assertEquals(5, count("before"));
        assertEquals(3, count("passes"));
    }

    @TeaVMTest
    @WholeClassCompilation
    @OnlyPlatform({ TestPlatform.C, TestPlatform.JAVASCRIPT })
    @ServeJS(from = "serve.js", as = "lib/serve.js")
    static class Annotated {
        @Test
        @SkipPlatform(TestPlatform.C)
        void skipsC() {
            RUNS.add("skipsC");
        }

        @Test
        void everywhere() {
            RUNS.add("everywhere");
        }

        @Test
        @ServeJS(from = "missing.js", as = "missing.js")
        void servesMissingFile() {
        }
    }

    @Test
    void annotationsChooseWhatIsCompiledRunAndServed() {
        // The class's @OnlyPlatform leaves WASI out. skipsC runs on the JVM and JAVASCRIPT (2),
        // and everywhere also runs on C (3). servesMissingFile passes on C, which serves no
        // scripts, and fails on JAVASCRIPT at its missing file.
        var events = run(Annotated.class, "C,WASI,JAVASCRIPT");
        events.assertThatEvents().haveExactly(1, event(test("servesMissingFile"),
                finishedWithFailure(message("ServeJS file not on the classpath: missing.js"))));
        assertEquals(2, count("skipsC"));
        assertEquals(3, count("everywhere"));
        // Whole-class compilation writes one directory per platform with no method part, and the
        // class's served file lands in it at lib/serve.js.
        var js = new File("target/platform-tests/JAVASCRIPT/" + Annotated.class.getName());
        assertTrue(new File(js, "classes.js").isFile() && new File(js, "lib/serve.js").isFile());
    }

    @TeaVMTest
    static class Parameterized {
        static Supplier<List<String>> words = () -> List.of("x", "y");

        static int[] numbers() {
            return new int[] { 1, 2 };
        }

        @ParameterizedTest
        @MethodSource("numbers")
        void method(int number) {
            // Only m2 throws, and only on its repeat, which is the platform run after the JVM run.
            record("m" + number, number == 2);
        }

        @ParameterizedTest
        @FieldSource("words")
        void field(String word) {
            // Only x throws, and only on its platform run after the JVM run.
            record(word, word.equals("x"));
        }
    }

    @Test
    void eachInvocationRunsItsOwnRowOnThePlatform() {
        run(Parameterized.class, "JAVASCRIPT").assertThatEvents()
                .haveExactly(1, event(test("#2"), finishedWithFailure(message(
                        "Test failed on JAVASCRIPT: java.lang.IllegalStateException: m2"))))
                .haveExactly(1, event(test("#1"), finishedWithFailure(message(
                        "Test failed on JAVASCRIPT: java.lang.IllegalStateException: x"))));
        Collections.sort(RUNS);
        // The JVM runs add m1, m2, x and y. The platform adds a second m1 and y, while its m2 and
        // x throw before being added.
        assertEquals(List.of("m1", "m1", "m2", "x", "y", "y"), RUNS);
    }

    /**
     * Service provider and platform in one. enabled and error are static, so a test can switch the
     * platform on and make compile report a failure after it still builds.
     */
    public static class External implements TestPlatformProvider, ExternalTestPlatform {
        static boolean enabled;
        static String error;

        @Override
        public List<External> getPlatforms() {
            return List.of(this);
        }

        @Override
        public String getName() {
            return "EXTERNAL";
        }

        @Override
        public String getBasePlatform() {
            return TestPlatform.JAVASCRIPT;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public String getBrowserRunner() {
            return "browser";
        }

        @Override
        public ExternalCompilationResult compile(ExternalCompilationRequest request) throws Exception {
            var vm = new TeaVM(request.getClassLoader());
            // Builds with the same entry-point and exception plugins a built-in platform uses,
            // through TestCompilationPlugins.
            TestCompilationPlugins.createEntryPointPlugin(request.getTestClassName(), request.getTestMethods(),
                    request.isWholeClass(), request.getParameterizedPlans()).install(vm);
            TestCompilationPlugins.createExceptionPlugin().install(vm);
            vm.build(request.getOutputFile().getParentFile(), request.getOutputFile().getName());
            return error == null ? ExternalCompilationResult.success() : ExternalCompilationResult.failure(error);
        }
    }

    @Test
    void externalPlatformRunsRowsThroughThePluginsAndFailsWithItsMessage() {
        External.enabled = true;
        try {
            // With C then EXTERNAL, m1 runs on the JVM, C and EXTERNAL (3), while m2 fails on C,
            // so EXTERNAL never runs it. Likewise x fails on C, and y runs three times.
            run(Parameterized.class, "C");
            Collections.sort(RUNS);
            assertEquals(List.of("m1", "m1", "m1", "m2", "x", "y", "y", "y"), RUNS);
            External.error = "no linker";
            // Now EXTERNAL's compilation fails. Only method #1 and field #2 pass C and reach it,
            // giving exactly two compilation failures; m2 and x fail on C first.
            run(Parameterized.class, "C").assertThatEvents().haveExactly(2,
                    event(finishedWithFailure(message("Compilation failed on EXTERNAL: no linker"))));
        } finally {
            // Reset so later engine runs don't see the external platform or its error.
            External.enabled = false;
            External.error = null;
        }
    }
}

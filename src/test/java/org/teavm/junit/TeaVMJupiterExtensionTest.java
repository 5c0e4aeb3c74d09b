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

class TeaVMJupiterExtensionTest {
    static final List<String> RUNS = new ArrayList<>();
    static final File TARGET = new File("target/platform-tests");

    static Events run(Class<?> testClass, String platforms) {
        RUNS.clear();
        return EngineTestKit.engine("junit-jupiter").selectors(selectClass(testClass))
                .configurationParameters(Map.of("teavm.junit.platforms", platforms)).execute().testEvents();
    }

    static long count(String run) {
        return Collections.frequency(RUNS, run);
    }

    static void record(String run, boolean failsOffTheJvm) {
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
        var events = run(Annotated.class, "C,WASI,JAVASCRIPT");
        events.assertThatEvents().haveExactly(1, event(test("servesMissingFile"),
                finishedWithFailure(message("ServeJS file not on the classpath: missing.js"))));
        assertEquals(2, count("skipsC"));
        assertEquals(3, count("everywhere"));
        var js = new File(TARGET, "JAVASCRIPT/" + Annotated.class.getName());
        assertTrue(new File(js, "classes.js").isFile() && new File(js, "lib/serve.js").isFile());
        assertTrue(new File(TARGET, "C/" + Annotated.class.getName() + "/all.c").isFile());
        assertTrue(!new File(js, "everywhere").exists() && !new File(TARGET, "WASI/" + Annotated.class.getName()).exists());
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
            record("m" + number, number == 2);
        }

        @ParameterizedTest
        @FieldSource("words")
        void field(String word) {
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
        assertEquals(List.of("m1", "m1", "m2", "x", "y", "y"), RUNS);
    }
}

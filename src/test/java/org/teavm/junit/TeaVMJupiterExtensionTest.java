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

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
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
}

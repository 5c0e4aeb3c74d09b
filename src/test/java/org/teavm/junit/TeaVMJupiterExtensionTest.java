package org.teavm.junit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;
import static org.junit.platform.testkit.engine.EventConditions.event;
import static org.junit.platform.testkit.engine.EventConditions.finishedWithFailure;
import static org.junit.platform.testkit.engine.EventConditions.test;
import static org.junit.platform.testkit.engine.TestExecutionResultConditions.message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.platform.testkit.engine.EngineTestKit;
import org.junit.platform.testkit.engine.Events;

class TeaVMJupiterExtensionTest {
    static final List<String> RUNS = new ArrayList<>();

    static Events run(Class<?> testClass, Map<String, String> settings) {
        RUNS.clear();
        return EngineTestKit.engine("junit-jupiter").selectors(selectClass(testClass))
                .configurationParameters(settings).execute().testEvents();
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
        void failsAfterJvm() {
            RUNS.add("fails");
            if (RUNS.stream().filter("fails"::equals).count() > 1) {
                throw new IllegalStateException("broken off the JVM");
            }
        }
    }

    @Test
    void runsOnJvmThenEachPlatformAndNamesTheFailingOne() {
        var events = run(Core.class, Map.of("teavm.junit.platforms", "C,JAVASCRIPT"));
        events.assertStatistics(s -> s.succeeded(1).failed(1));
        events.assertThatEvents().haveExactly(1, event(test("failsAfterJvm"), finishedWithFailure(
                message("Test failed on C: java.lang.IllegalStateException: broken off the JVM"))));
        assertEquals(5, RUNS.stream().filter("before"::equals).count());
        assertEquals(3, RUNS.stream().filter("passes"::equals).count());
    }

    @Test
    void unknownRunnerFailsNamingIt() {
        var events = run(Core.class, Map.of("teavm.junit.runner", "firefox"));
        events.assertThatEvents().haveExactly(2, event(finishedWithFailure(message("Unknown runner: firefox"))));
    }
}

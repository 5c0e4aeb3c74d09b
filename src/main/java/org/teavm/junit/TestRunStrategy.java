/*
 * Contract for running TestRun instances; the beforeAll and afterAll hooks default to doing
 * nothing.
 */
package org.teavm.junit;

import java.io.IOException;

interface TestRunStrategy {
    default void beforeAll() {
    }

    default void afterAll() {
    }

    void runTest(TestRun test) throws IOException;

    void cleanup();
}

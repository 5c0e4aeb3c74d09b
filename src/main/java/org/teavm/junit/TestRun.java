package org.teavm.junit;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

/**
 * One run of one test in a group; the strategy hands null to outcome on success, else the failure.
 */
record TestRun(TestRunGroup group, String argument, List<File> scripts, Consumer<String> outcome) {
}

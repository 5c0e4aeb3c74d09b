package org.teavm.junit;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

// The strategy hands outcome null on success, else the failure.
record TestRun(TestRunGroup group, String argument, List<File> scripts, Consumer<String> outcome) {
}

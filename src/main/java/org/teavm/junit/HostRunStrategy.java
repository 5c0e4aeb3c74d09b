/*
 * Runs one compiled test through HostRuntime.run and passes the result to the run's outcome
 * consumer. It hands over the group's kind, module flag, output file, served scripts, the context
 * class loader and the run argument.
 */
package org.teavm.junit;

import java.io.File;
import java.io.IOException;

import org.teavm.hostruntime.HostRuntime;

class HostRunStrategy implements TestRunStrategy {
    @Override
    public void runTest(TestRun test) throws IOException {
        var group = test.group();
        test.outcome().accept(HostRuntime.run(group.getKind(), group.isModule(),
                new File(group.getBaseDirectory(), group.getFileName()), test.scripts(),
                Thread.currentThread().getContextClassLoader(), test.argument()));
    }

    @Override
    public void cleanup() {
        // The host stand-in keeps no browser or process to release.
    }
}

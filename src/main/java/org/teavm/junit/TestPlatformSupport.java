/*
 * Describes one platform to test on: its name, the base platform that decides the output file and
 * browser handling, and the strategy that runs its tests. Built-in platforms compile with TeaVM
 * directly, while external() wraps a provider's platform and delegates compilation to it. Both
 * report success as "" and failure as text.
 */
package org.teavm.junit;

import org.teavm.junit.spi.ExternalCompilationRequest;
import org.teavm.junit.spi.ExternalTestPlatform;
import org.teavm.vm.TeaVM;

class TestPlatformSupport<T extends ExternalCompilationRequest> {
    private final String platform;
    private final String basePlatform;
    final TestRunStrategy strategy;

    TestPlatformSupport(String platform, String basePlatform, String runner) {
        this.platform = platform;
        this.basePlatform = basePlatform;
        // Only browser platforms check the runner: "browser" and "none" are accepted and anything
        // else throws. C and WASI ignore the runner.
        if (isBrowser() && !runner.equals("browser") && !runner.equals("none")) {
            throw new IllegalArgumentException("Unknown runner: " + runner);
        }
        // Runner "none" leaves the strategy null, so the extension only compiles; every other case
        // runs on the host.
        strategy = isBrowser() && runner.equals("none") ? null : new HostRunStrategy();
    }

    String getPlatform() {
        return platform;
    }

    String getBasePlatform() {
        return basePlatform;
    }

    boolean isBrowser() {
        // Any base other than C and WASI counts as a browser platform.
        return !basePlatform.equals(TestPlatform.C) && !basePlatform.equals(TestPlatform.WASI);
    }

    String getOutputFileName() {
        // C gets all.c, JAVASCRIPT gets classes.js, and every other base gets classes.wasm.
        return basePlatform.equals(TestPlatform.C) ? "all.c"
                : basePlatform.equals(TestPlatform.JAVASCRIPT) ? "classes.js" : "classes.wasm";
    }

    // Compiles one group as a built-in platform; "" on success, else the compiler's message.
    String compile(T request) throws Exception {
        var vm = new TeaVM(request.getClassLoader());
        vm.setOptimizationLevel(request.getOptimizationLevel());
        new TestEntryPointSpec(request.getTestClassName(), request.getTestMethods(), request.isWholeClass(),
                JupiterArgumentsPlanCodec.decode(request.getParameterizedPlans()), request.getProperties()).install(vm);
        TestCompilationPlugins.createExceptionPlugin().install(vm);
        // Compiler failures propagate as exceptions, which the extension turns into the error
        // text.
        vm.build(request.getOutputFile().getParentFile(), request.getOutputFile().getName());
        return "";
    }

    static TestPlatformSupport<ExternalCompilationRequest> external(ExternalTestPlatform platform) {
        return new TestPlatformSupport<>(platform.getName(), platform.getBasePlatform(), platform.getBrowserRunner()) {
            @Override
            String compile(ExternalCompilationRequest request) throws Exception {
                var result = platform.compile(request);
                return result.isSuccess() ? "" : result.getErrorMessage();
            }
        };
    }
}

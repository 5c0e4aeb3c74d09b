package org.teavm.junit;

import org.teavm.junit.spi.ExternalCompilationRequest;
import org.teavm.junit.spi.ExternalTestPlatform;
import org.teavm.vm.TeaVM;

/**
 * One target platform; T is the request that describes the compilation of one group.
 */
abstract class TestPlatformSupport<T> {
    private final String platform;
    private final String basePlatform;
    final TestRunStrategy strategy;

    TestPlatformSupport(String platform, String basePlatform, String runner) {
        this.platform = platform;
        this.basePlatform = basePlatform;
        if (!isBrowser() || runner.equals("browser")) {
            strategy = new HostRunStrategy();
        } else if (runner.equals("none")) {
            strategy = null;
        } else {
            throw new IllegalArgumentException("Unknown runner: " + runner);
        }
    }

    String getPlatform() {
        return platform;
    }

    String getBasePlatform() {
        return basePlatform;
    }

    boolean isBrowser() {
        return !basePlatform.equals(TestPlatform.C) && !basePlatform.equals(TestPlatform.WASI);
    }

    String getOutputFileName() {
        return basePlatform.equals(TestPlatform.C) ? "all.c"
                : basePlatform.equals(TestPlatform.JAVASCRIPT) ? "classes.js" : "classes.wasm";
    }

    /**
     * Returns null on success, else the compiler's message.
     */
    abstract String compile(T request) throws Exception;

    static TestPlatformSupport<ExternalCompilationRequest> builtIn(String platform, String runner) {
        return new TestPlatformSupport<>(platform, platform, runner) {
            @Override
            String compile(ExternalCompilationRequest request) throws Exception {
                var vm = new TeaVM(request.getClassLoader());
                vm.setOptimizationLevel(request.getOptimizationLevel());
                new TestEntryPointSpec(request.getTestClassName(), request.getTestMethods(), request.isWholeClass(),
                        JupiterArgumentsPlanCodec.decode(request.getParameterizedPlans()),
                        request.getProperties()).install(vm);
                TestCompilationPlugins.createExceptionPlugin().install(vm);
                vm.build(request.getOutputFile().getParentFile(), request.getOutputFile().getName());
                return null;
            }
        };
    }

    static TestPlatformSupport<ExternalCompilationRequest> external(ExternalTestPlatform platform) {
        return new TestPlatformSupport<>(platform.getName(), platform.getBasePlatform(), platform.getBrowserRunner()) {
            @Override
            String compile(ExternalCompilationRequest request) throws Exception {
                var result = platform.compile(request);
                return result.isSuccess() ? null : result.getErrorMessage();
            }
        };
    }
}

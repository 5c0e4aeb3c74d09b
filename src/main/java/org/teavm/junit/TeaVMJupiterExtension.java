package org.teavm.junit;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;
import org.teavm.junit.spi.ExternalCompilationRequest;
import org.teavm.model.MethodReference;
import org.teavm.vm.TeaVMOptimizationLevel;

/**
 * Runs each test on the JVM, then compiled for each enabled platform.
 */
public class TeaVMJupiterExtension implements InvocationInterceptor, AfterAllCallback {
    private static final String PROPERTIES = "teavm.junit.properties.";
    private final Map<File, String> compiled = new HashMap<>();
    private final Set<TestRunStrategy> started = new LinkedHashSet<>();
    private List<TestPlatformSupport<ExternalCompilationRequest>> platforms;

    @Override
    public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> invocationContext,
            ExtensionContext context) throws Throwable {
        invocation.proceed();
        runOnPlatforms(context, 0);
    }

    @Override
    public void afterAll(ExtensionContext context) {
        for (var strategy : started) {
            strategy.afterAll();
            strategy.cleanup();
        }
        started.clear();
        compiled.clear();
        platforms = null;
    }

    private void runOnPlatforms(ExtensionContext context, int row) throws Exception {
        var testClass = context.getRequiredTestClass();
        var method = context.getRequiredTestMethod();
        for (var platform : platforms(context)) {
            var directory = new File(setting(context, "teavm.junit.target", "target/platform-tests"),
                    platform.getPlatform() + "/" + testClass.getName() + "/" + method.getName());
            var group = new TestRunGroup(directory, platform.getOutputFileName(), platform,
                    platform.getBasePlatform().equals(TestPlatform.JAVASCRIPT)
                            && Boolean.parseBoolean(setting(context, "teavm.junit.js.module", "false")));
            if (!compiled.containsKey(directory)) {
                compiled.put(directory, compile(context, platform, group));
            }
            if (compiled.get(directory) != null) {
                throw new AssertionError("Compilation failed on " + platform.getPlatform() + ": "
                        + compiled.get(directory));
            }
            var strategy = platform.strategy;
            if (strategy == null) {
                continue;
            }
            if (started.add(strategy)) {
                strategy.beforeAll();
            }
            var failure = new String[1];
            strategy.runTest(new TestRun(group, TestEntryPoint.reference(testClass, method) + "#" + row, List.of(),
                    outcome -> failure[0] = outcome));
            if (failure[0] != null) {
                throw new AssertionError("Test failed on " + platform.getPlatform() + ": " + failure[0]);
            }
        }
    }

    private String compile(ExtensionContext context, TestPlatformSupport<ExternalCompilationRequest> platform,
            TestRunGroup group) {
        var testClass = context.getRequiredTestClass();
        var references = new ArrayList<MethodReference>();
        for (var method : List.of(context.getRequiredTestMethod())) {
            references.add(TestEntryPoint.reference(testClass, method));
        }
        var properties = new Properties();
        for (var key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith(PROPERTIES)) {
                properties.setProperty(key.substring(PROPERTIES.length()), System.getProperty(key));
            }
        }
        try {
            return platform.compile(new CompilationRequest(TestEntryPoint.class.getName(), testClass.getName(),
                    references, false, "", properties,
                    TeaVMOptimizationLevel.valueOf(setting(context, "teavm.junit.optimization", "SIMPLE")),
                    new File(group.getBaseDirectory(), group.getFileName()), testClass.getClassLoader()));
        } catch (Exception e) {
            return e.toString();
        }
    }

    private List<TestPlatformSupport<ExternalCompilationRequest>> platforms(ExtensionContext context) {
        if (platforms == null) {
            var runner = setting(context, "teavm.junit.runner", "browser");
            var list = new ArrayList<TestPlatformSupport<ExternalCompilationRequest>>();
            for (var name : setting(context, "teavm.junit.platforms", TestPlatform.JAVASCRIPT).split(",")) {
                list.add(new TestPlatformSupport<>(name.trim(), name.trim(), runner));
            }
            platforms = list;
        }
        return platforms;
    }

    private static String setting(ExtensionContext context, String key, String defaultValue) {
        return context.getConfigurationParameter(key).orElse(defaultValue);
    }

    private record CompilationRequest(String getEntryPointClassName, String getTestClassName,
            List<MethodReference> getTestMethods, boolean isWholeClass, String getParameterizedPlans,
            Properties getProperties, TeaVMOptimizationLevel getOptimizationLevel, File getOutputFile,
            ClassLoader getClassLoader) implements ExternalCompilationRequest {
    }
}

/*
 * Wraps each Jupiter test and test-template invocation. After the JVM run succeeds, it compiles
 * the test for each configured platform, serves any @ServeJS files and runs the compiled program
 * with a "method#row" argument, turning compilation and run failures into AssertionErrors. The
 * platform list, compilation results and started strategies are cached per extension instance and
 * reset in afterAll, so each test class compiles anew. The first failing platform throws, so later
 * platforms don't run for that invocation.
 */
package org.teavm.junit;

import static org.junit.platform.commons.support.HierarchyTraversalMode.TOP_DOWN;

import java.io.File;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.Set;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;
import org.junit.platform.commons.annotation.Testable;
import org.junit.platform.commons.support.AnnotationSupport;
import org.teavm.junit.spi.ExternalCompilationRequest;
import org.teavm.junit.spi.ExternalTestPlatform;
import org.teavm.junit.spi.TestPlatformProvider;
import org.teavm.model.MethodReference;
import org.teavm.vm.TeaVMOptimizationLevel;

/**
 * Runs each test on the JVM, then on each enabled platform that the test allows.
 */
public class TeaVMJupiterExtension implements InvocationInterceptor, AfterAllCallback {
    private static final String PROPERTIES = "teavm.junit.properties.";
    /**
     * Compilation result per output directory: "" for success, else the error text, so a failed
     * group fails later tests without compiling again.
     */
    private final Map<File, String> compiled = new HashMap<>();
    /**
     * Strategies whose beforeAll has run; insertion order fixes the order of afterAll and cleanup.
     */
    private final Set<TestRunStrategy> started = new LinkedHashSet<>();
    /**
     * Every provider platform, enabled or not, kept so afterAll can close it.
     */
    private final List<ExternalTestPlatform> externals = new ArrayList<>();
    /**
     * Null until platforms() first builds it, and again after afterAll.
     */
    private List<TestPlatformSupport<ExternalCompilationRequest>> platforms;

    @Override
    public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> invocationContext,
            ExtensionContext context) throws Throwable {
        // The JVM run comes first; if it throws, no platform is tried. Plain tests use row 0,
        // which TestEntryPoint ignores when the method has no argument plan.
        invocation.proceed();
        runOnPlatforms(context, 0);
    }

    @Override
    public void interceptTestTemplateMethod(Invocation<Void> invocation,
            ReflectiveInvocationContext<Method> invocationContext, ExtensionContext context) throws Throwable {
        invocation.proceed();
        // An invocation id ends like "...[test-template-invocation:#2]". The text between the last
        // '#' and the final ']' is the 1-based invocation number, so #2 gives row 1, the
        // zero-based index into the argument rows.
        var id = context.getUniqueId();
        runOnPlatforms(context, Integer.parseInt(id.substring(id.lastIndexOf('#') + 1, id.length() - 1)) - 1);
    }

    @Override
    public void afterAll(ExtensionContext context) {
        // Each started strategy gets afterAll before cleanup. Afterwards all state is dropped, so
        // the next test class rebuilds platforms and compiles anew.
        for (var strategy : started) {
            strategy.afterAll();
            strategy.cleanup();
        }
        externals.forEach(ExternalTestPlatform::close);
        started.clear();
        externals.clear();
        compiled.clear();
        platforms = null;
    }

    private void runOnPlatforms(ExtensionContext context, int row) throws Exception {
        var testClass = context.getRequiredTestClass();
        var method = context.getRequiredTestMethod();
        var wholeClass = testClass.isAnnotationPresent(WholeClassCompilation.class);
        for (var platform : platforms(context)) {
            if (!runsOn(platform, testClass) || !runsOn(platform, method)) {
                continue;
            }
            // Output goes to <target>/<platform>/<class>/<method>. With @WholeClassCompilation it
            // goes to <target>/<platform>/<class>, so every test of the class shares one directory
            // and thus one compilation per platform.
            var directory = new File(setting(context, "teavm.junit.target", "target/platform-tests"),
                    platform.getPlatform() + "/" + testClass.getName() + (wholeClass ? "" : "/" + method.getName()));
            // The module flag is set only for platforms based on JAVASCRIPT, and only when
            // teavm.junit.js.module is "true".
            var group = new TestRunGroup(directory, platform.getOutputFileName(), platform,
                    platform.getBasePlatform().equals(TestPlatform.JAVASCRIPT)
                            && Boolean.parseBoolean(setting(context, "teavm.junit.js.module", "false")));
            // computeIfAbsent compiles once per directory. compile never throws; it returns the
            // exception text, so errors are cached too.
            var error = compiled.computeIfAbsent(directory, d -> compile(context, platform, group, wholeClass));
            if (!error.isEmpty()) {
                throw new AssertionError("Compilation failed on " + platform.getPlatform() + ": " + error);
            }
            var scripts = new ArrayList<File>();
            for (var element : List.of(testClass, method)) {
                // Only browser platforms serve scripts. Class annotations come before method ones,
                // and each file is copied into the output directory under its 'as' path, with
                // parent folders made first.
                for (var serve : platform.isBrowser() ? element.getAnnotationsByType(ServeJS.class) : new ServeJS[0]) {
                    var file = new File(directory, serve.as());
                    try (var in = testClass.getClassLoader().getResourceAsStream(serve.from())) {
                        if (in == null) {
                            throw new AssertionError("ServeJS file not on the classpath: " + serve.from());
                        }
                        file.getParentFile().mkdirs();
                        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    scripts.add(file);
                }
            }
            // A null strategy comes from runner "none": the test is compiled and its files served,
            // but it is not run.
            var strategy = platform.strategy;
            if (strategy == null) {
                continue;
            }
            // beforeAll runs once per strategy, the first time a test reaches it; each platform
            // has its own strategy instance.
            if (started.add(strategy)) {
                strategy.beforeAll();
            }
            // The outcome consumer stores null on success or the failure text, and the one-element
            // array lets the lambda write it. The argument is the method reference, '#' and the
            // row.
            var failure = new String[1];
            strategy.runTest(new TestRun(group, TestEntryPoint.reference(testClass, method) + "#" + row, scripts,
                    outcome -> failure[0] = outcome));
            if (failure[0] != null) {
                throw new AssertionError("Test failed on " + platform.getPlatform() + ": " + failure[0]);
            }
        }
    }

    private String compile(ExtensionContext context, TestPlatformSupport<ExternalCompilationRequest> platform,
            TestRunGroup group, boolean wholeClass) {
        var testClass = context.getRequiredTestClass();
        var references = new ArrayList<MethodReference>();
        var plans = new LinkedHashMap<MethodReference, JupiterArgumentsPlan>();
        // For whole-class compilation this takes every method carrying @Testable, directly or
        // through a meta-annotation, superclass methods first; otherwise it takes only the current
        // method. Only methods with a source annotation get a plan.
        for (var method : wholeClass ? AnnotationSupport.findAnnotatedMethods(testClass, Testable.class, TOP_DOWN)
                : List.of(context.getRequiredTestMethod())) {
            var reference = TestEntryPoint.reference(testClass, method);
            var plan = JupiterArgumentsPlan.of(method);
            references.add(reference);
            if (plan != null) {
                plans.put(reference, plan);
            }
        }
        var properties = new Properties();
        // System properties prefixed teavm.junit.properties. go to the compiler with the prefix
        // removed, so teavm.junit.properties.foo=1 becomes foo=1.
        for (var key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith(PROPERTIES)) {
                properties.setProperty(key.substring(PROPERTIES.length()), System.getProperty(key));
            }
        }
        try {
            return platform.compile(new CompilationRequest(TestEntryPoint.class.getName(), testClass.getName(),
                    references, wholeClass, JupiterArgumentsPlanCodec.encode(plans), properties,
                    TeaVMOptimizationLevel.valueOf(setting(context, "teavm.junit.optimization", "SIMPLE")),
                    new File(group.getBaseDirectory(), group.getFileName()), testClass.getClassLoader()));
        } catch (Exception e) {
            return e.toString();
        }
    }

    private List<TestPlatformSupport<ExternalCompilationRequest>> platforms(ExtensionContext context) {
        if (platforms == null) {
            // Built-in platforms come from the comma-separated teavm.junit.platforms setting
            // (default JAVASCRIPT). Each name is trimmed and used as both name and base platform,
            // and the runner setting defaults to "browser".
            var runner = setting(context, "teavm.junit.runner", "browser");
            var list = new ArrayList<TestPlatformSupport<ExternalCompilationRequest>>();
            for (var name : setting(context, "teavm.junit.platforms", TestPlatform.JAVASCRIPT).split(",")) {
                list.add(new TestPlatformSupport<>(name.trim(), name.trim(), runner));
            }
            var loader = context.getRequiredTestClass().getClassLoader();
            // Provider platforms found through ServiceLoader on the test class's loader follow the
            // built-in ones; disabled ones are kept only for closing.
            for (var provider : ServiceLoader.load(TestPlatformProvider.class, loader)) {
                for (var platform : provider.getPlatforms()) {
                    externals.add(platform);
                    if (platform.isEnabled()) {
                        list.add(TestPlatformSupport.external(platform));
                    }
                }
            }
            platforms = list;
        }
        return platforms;
    }

    private static boolean runsOn(TestPlatformSupport<?> platform, AnnotatedElement element) {
        // A platform matches an annotation through either its own name or its base, so an external
        // platform based on JAVASCRIPT is excluded by @SkipPlatform(JAVASCRIPT). A missing
        // annotation never excludes.
        var names = List.of(platform.getPlatform(), platform.getBasePlatform());
        var skip = element.getAnnotation(SkipPlatform.class);
        var only = element.getAnnotation(OnlyPlatform.class);
        return (skip == null || !names.stream().anyMatch(List.of(skip.value())::contains))
                && (only == null || names.stream().anyMatch(List.of(only.value())::contains));
    }

    private static String setting(ExtensionContext context, String key, String defaultValue) {
        return context.getConfigurationParameter(key).orElse(defaultValue);
    }

    /**
     * The component names copy ExternalCompilationRequest's getter names, so the generated
     * accessors implement that interface and one request serves both built-in and external
     * platforms.
     */
    private record CompilationRequest(String getEntryPointClassName, String getTestClassName,
            List<MethodReference> getTestMethods, boolean isWholeClass, String getParameterizedPlans,
            Properties getProperties, TeaVMOptimizationLevel getOptimizationLevel, File getOutputFile,
            ClassLoader getClassLoader) implements ExternalCompilationRequest {
    }
}

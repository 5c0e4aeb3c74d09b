package org.teavm.junit;

import java.util.List;

import org.teavm.model.MethodReference;
import org.teavm.vm.spi.TeaVMPlugin;

/**
 * Factory for {@link TeaVMPlugin} instances used to compile tests.
 *
 * @see TestEntryPointTransformerForSingleMethod
 * @see TestEntryPointTransformerForWholeClass
 * @see TestExceptionPlugin
 */
public final class TestCompilationPlugins {
    private TestCompilationPlugins() {
    }

    /**
     * Creates a plugin that replaces the main entry point to execute the given test methods,
     * without any parameterized plans.
     *
     * @param testClassName the fully qualified name of the test class.
     * @param testMethods   the test methods to execute.
     * @param wholeClass    if {@code true}, executes all test methods in the class;
     *                      if {@code false}, executes only {@code testMethods.get(0)}.
     * @return the configured plugin.
     */
    public static TeaVMPlugin createEntryPointPlugin(String testClassName, List<MethodReference> testMethods,
            boolean wholeClass) {
        return createEntryPointPlugin(testClassName, testMethods, wholeClass, "");
    }

    /**
     * Creates a plugin that replaces the main entry point to execute the given test methods.
     *
     * @param testClassName    the fully qualified name of the test class.
     * @param testMethods      the test methods to execute.
     * @param wholeClass       if {@code true}, executes all test methods in the class;
     *                         if {@code false}, executes only {@code testMethods.get(0)}.
     * @param parameterizedPlans the serialized argument plans of the test methods, decoded by
     *                         {@link JupiterArgumentsPlanCodec}.
     * @return the configured plugin.
     */
    public static TeaVMPlugin createEntryPointPlugin(String testClassName, List<MethodReference> testMethods,
            boolean wholeClass, String parameterizedPlans) {
        // Plans are decoded once here and handed to whichever transformer is built; the string
        // must be in the form JupiterArgumentsPlanCodec reads.
        var plans = JupiterArgumentsPlanCodec.decode(parameterizedPlans);
        // In single-method mode only the first method is used and the rest are ignored; an empty
        // list then fails with IndexOutOfBoundsException.
        return wholeClass
                ? new TestEntryPointTransformerForWholeClass(testMethods, testClassName, plans)
                : new TestEntryPointTransformerForSingleMethod(testMethods.get(0), testClassName, plans);
    }

    /**
     * Creates a plugin that keeps exception messages available to tests.
     *
     * @return the configured plugin.
     */
    public static TeaVMPlugin createExceptionPlugin() {
        // Each call returns a new plugin instance.
        return new TestExceptionPlugin();
    }
}

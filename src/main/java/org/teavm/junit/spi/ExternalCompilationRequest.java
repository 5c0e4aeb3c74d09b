/*
 * Read-only view of one compilation job: the entry point and test class names, the methods to
 * build, whole-class mode, serialized parameterized plans, properties, optimization level and
 * output file.
 */
package org.teavm.junit.spi;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.teavm.model.MethodReference;
import org.teavm.vm.TeaVMOptimizationLevel;

/**
 * Input handed to {@link ExternalTestPlatform#compile(ExternalCompilationRequest)}.
 */
public interface ExternalCompilationRequest {
    String getEntryPointClassName();

    String getTestClassName();

    List<MethodReference> getTestMethods();

    boolean isWholeClass();

    String getParameterizedPlans();

    Properties getProperties();

    TeaVMOptimizationLevel getOptimizationLevel();

    File getOutputFile();

    /**
     * ClassLoader that can load the test classes.
     */
    ClassLoader getClassLoader();
}

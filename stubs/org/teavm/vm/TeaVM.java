// Stand-in for the compiler: links the entry point and writes a plain-text output for HostRuntime.
package org.teavm.vm;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.teavm.dependency.AbstractDependencyListener;
import org.teavm.dependency.DependencyAgent;

public class TeaVM extends DependencyAgent {
    private String entryPoint;
    private String[] arguments;

    public TeaVM(ClassLoader classLoader) {
        super(classLoader);
    }

    // This stand-in neither optimizes nor reads compiler properties.
    public void setProperties(Properties properties) {
    }

    public void setOptimizationLevel(TeaVMOptimizationLevel optimizationLevel) {
    }

    public void add(AbstractDependencyListener listener) {
        listeners.add(listener);
    }

    public void entryPoint(String className, String... arguments) {
        entryPoint = className;
        this.arguments = arguments;
    }

    /**
     * Unlike the real TeaVM, build writes no compiled code, only the entry class, its arguments
     * and each used method, one per line.
     */
    public void build(File directory, String fileName) throws IOException {
        listeners.forEach(listener -> listener.started(this));
        linkClass(entryPoint);
        var lines = new ArrayList<>(List.of("entry " + entryPoint));
        for (var argument : arguments) {
            lines.add("arg " + argument);
        }
        methods.forEach((method, dependency) -> {
            if (dependency.isUsed()) {
                lines.add("method " + method);
            }
        });
        directory.mkdirs();
        Files.write(new File(directory, fileName).toPath(), lines);
    }
}

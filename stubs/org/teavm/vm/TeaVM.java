// Stand-in for the compiler: links the entry point and writes a plain-text output file that the
// runtime stand-in (org.teavm.hostruntime.HostRuntime) runs.
package org.teavm.vm;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.teavm.dependency.AbstractDependencyListener;
import org.teavm.dependency.DependencyAgent;

public class TeaVM {
    private final ClassLoader classLoader;
    private final List<AbstractDependencyListener> listeners = new ArrayList<>();
    private final List<String> output = new ArrayList<>();
    private String entryPoint;
    private Properties properties = new Properties();
    private TeaVMOptimizationLevel optimizationLevel = TeaVMOptimizationLevel.SIMPLE;

    public TeaVM(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public void setOptimizationLevel(TeaVMOptimizationLevel optimizationLevel) {
        this.optimizationLevel = optimizationLevel;
    }

    public void add(AbstractDependencyListener listener) {
        listeners.add(listener);
    }

    public void entryPoint(String className, String... arguments) {
        entryPoint = className;
        output.clear();
        output.add("entry " + className);
        for (var argument : arguments) {
            output.add("arg " + argument);
        }
    }

    public void build(File directory, String fileName) throws IOException {
        var agent = new DependencyAgent(classLoader, listeners);
        listeners.forEach(listener -> listener.started(agent));
        agent.linkClass(entryPoint);
        var lines = new ArrayList<>(output);
        lines.add("optimization " + optimizationLevel);
        properties.forEach((key, value) -> lines.add("property " + key + "=" + value));
        agent.getUsedMethods().forEach(method -> lines.add("method " + method));
        directory.mkdirs();
        Files.write(new File(directory, fileName).toPath(), lines);
    }
}

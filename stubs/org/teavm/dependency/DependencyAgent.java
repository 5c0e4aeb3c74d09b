// Stand-in for the compiler's dependency analysis, done by reflection on the given ClassLoader.
package org.teavm.dependency;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import org.teavm.model.MethodReference;
import org.teavm.model.ValueType;

public class DependencyAgent {
    protected final List<AbstractDependencyListener> listeners = new ArrayList<>();
    protected final Map<MethodReference, MethodDependency> methods = new LinkedHashMap<>();
    private final Set<String> classes = new HashSet<>();
    private final ClassLoader classLoader;

    protected DependencyAgent(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public DependencyNode createNode() {
        return new DependencyNode();
    }

    public DependencyAgent getClassSource() {
        return this;
    }

    public Optional<Boolean> isSuperType(String superName, String subName) {
        try {
            return Optional.of(load(superName).isAssignableFrom(load(subName)));
        } catch (IllegalStateException e) {
            return Optional.empty();
        }
    }

    public DependencyType getType(ValueType type) {
        return new DependencyType(type);
    }

    /**
     * A class that cannot be loaded throws IllegalStateException here, while the compiler's
     * linkClass returns a class dependency that is marked missing instead of throwing.
     */
    public void linkClass(String className) {
        if (classes.add(className)) {
            var superclass = load(className).getSuperclass();
            if (superclass != null) {
                linkClass(superclass.getName());
            }
            listeners.forEach(listener -> listener.classReached(this, className));
        }
    }

    public MethodDependency linkMethod(MethodReference method) {
        linkClass(method.className());
        return methods.computeIfAbsent(method, m -> new MethodDependency());
    }

    private Class<?> load(String className) {
        try {
            return Class.forName(className, false, classLoader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Class not found: " + className);
        }
    }
}

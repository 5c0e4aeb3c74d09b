// Stand-in for the compiler's dependency analysis, done with reflection on the given ClassLoader.
package org.teavm.dependency;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import org.teavm.model.MethodReference;
import org.teavm.model.ValueType;

public class DependencyAgent {
    private final ClassLoader classLoader;
    private final List<AbstractDependencyListener> listeners;
    private final Set<String> classes = new HashSet<>();
    private final Map<MethodReference, MethodDependency> methods = new LinkedHashMap<>();

    public DependencyAgent(ClassLoader classLoader, List<AbstractDependencyListener> listeners) {
        this.classLoader = classLoader;
        this.listeners = listeners;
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
        } catch (ClassNotFoundException e) {
            return Optional.empty();
        }
    }

    public DependencyType getType(ValueType type) {
        return new DependencyType(type);
    }

    public void linkClass(String className) {
        if (!classes.add(className)) {
            return;
        }
        Class<?> cls;
        try {
            cls = load(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Class not found: " + className);
        }
        if (cls.getSuperclass() != null) {
            linkClass(cls.getSuperclass().getName());
        }
        listeners.forEach(listener -> listener.classReached(this, className));
    }

    public MethodDependency linkMethod(MethodReference method) {
        linkClass(method.className());
        return methods.computeIfAbsent(method, m -> new MethodDependency());
    }

    public List<MethodReference> getUsedMethods() {
        return methods.keySet().stream().filter(m -> methods.get(m).used).toList();
    }

    private Class<?> load(String className) throws ClassNotFoundException {
        return Class.forName(className, false, classLoader);
    }
}

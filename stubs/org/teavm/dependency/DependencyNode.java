// Stand-in for a dependency node: each consumer sees each type once, also types that came before it.
package org.teavm.dependency;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public class DependencyNode {
    private final Set<DependencyType> types = new LinkedHashSet<>();
    private final List<Consumer<DependencyType>> consumers = new ArrayList<>();

    public void addConsumer(Consumer<DependencyType> consumer) {
        consumers.add(consumer);
        List.copyOf(types).forEach(consumer);
    }

    public void propagate(DependencyType type) {
        if (types.add(type)) {
            List.copyOf(consumers).forEach(c -> c.accept(type));
        }
    }
}

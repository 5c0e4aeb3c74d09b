// Stand-in for a linked method: variable 0 is the receiver.
package org.teavm.dependency;

import java.util.HashMap;
import java.util.Map;

public class MethodDependency {
    private final Map<Integer, DependencyNode> variables = new HashMap<>();
    private boolean used;

    public DependencyNode getVariable(int index) {
        return variables.computeIfAbsent(index, i -> new DependencyNode());
    }

    /**
     * This stub only sets a flag, while the compiler's use also schedules analysis of the method
     * body.
     */
    public void use() {
        used = true;
    }

    public boolean isUsed() {
        return used;
    }
}

// Stand-in for the compiler's dependency listener.
package org.teavm.dependency;

public abstract class AbstractDependencyListener {
    public void started(DependencyAgent agent) {
    }

    public void classReached(DependencyAgent agent, String className) {
    }
}

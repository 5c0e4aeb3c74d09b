/*
 * During TeaVM dependency analysis, links the message getter named by
 * TestExceptionPlugin.GET_MESSAGE for each reached class that has Throwable as a supertype.
 * classReached pushes every reached class type into one shared node. That node's consumer keeps
 * Throwable subtypes and marks the getter as used on that type. started must run first because it
 * creates the node.
 */
package org.teavm.junit;

import org.teavm.dependency.AbstractDependencyListener;
import org.teavm.dependency.DependencyAgent;
import org.teavm.dependency.DependencyNode;
import org.teavm.model.MethodReference;
import org.teavm.model.ValueType;

class TestExceptionDependencyListener extends AbstractDependencyListener {
    private DependencyNode allClasses;

    @Override
    public void started(DependencyAgent agent) {
        allClasses = agent.createNode();
        // Link the message getter of every reached Throwable subclass
        allClasses.addConsumer(c -> {
            if (!(c.getValueType() instanceof ValueType.Object)) {
                return;
            }
            var className = ((ValueType.Object) c.getValueType()).getClassName();
            if (agent.getClassSource().isSuperType("java.lang.Throwable", className).orElse(false)) {
                var methodDep = agent.linkMethod(new MethodReference(className, TestExceptionPlugin.GET_MESSAGE));
                // Variable 0 is the receiver, so propagating the class type marks the getter as
                // called on instances of that class.
                methodDep.getVariable(0).propagate(c);
                methodDep.use();
            }
        });
        // Throwable is linked explicitly so that it is reached even when test code never mentions
        // it.
        agent.linkClass("java.lang.Throwable");
    }

    @Override
    public void classReached(DependencyAgent agent, String className) {
        allClasses.propagate(agent.getType(ValueType.object(className)));
    }
}

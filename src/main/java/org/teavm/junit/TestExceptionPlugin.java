/*
 * Adds TestExceptionDependencyListener to a TeaVM build; GET_MESSAGE describes a no-argument
 * getMessage that returns String.
 */
package org.teavm.junit;

import org.teavm.model.MethodDescriptor;
import org.teavm.vm.TeaVM;
import org.teavm.vm.spi.TeaVMPlugin;

class TestExceptionPlugin implements TeaVMPlugin {
    static final MethodDescriptor GET_MESSAGE = new MethodDescriptor("getMessage", String.class);

    @Override
    public void install(TeaVM vm) {
        vm.add(new TestExceptionDependencyListener());
    }
}

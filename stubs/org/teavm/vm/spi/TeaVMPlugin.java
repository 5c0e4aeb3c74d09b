// Stand-in for the compiler's plugin interface.
package org.teavm.vm.spi;

import org.teavm.vm.TeaVM;

public interface TeaVMPlugin {
    void install(TeaVM vm);
}

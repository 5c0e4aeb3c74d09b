/*
 * TeaVM plugin that makes TestEntryPoint the build's entry point, passing the test class name, the
 * encoded plans and each compiled method reference as fixed arguments.
 */
package org.teavm.junit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.teavm.model.MethodReference;
import org.teavm.vm.TeaVM;
import org.teavm.vm.spi.TeaVMPlugin;

class TestEntryPointTransformerForWholeClass implements TeaVMPlugin {
    private final List<MethodReference> testMethods;
    private final String testClassName;
    private final Map<MethodReference, JupiterArgumentsPlan> plans;

    TestEntryPointTransformerForWholeClass(List<MethodReference> testMethods, String testClassName,
            Map<MethodReference, JupiterArgumentsPlan> plans) {
        this.testMethods = testMethods;
        this.testClassName = testClassName;
        // The copy is limited to the compiled methods, so the encoded plans name no method outside
        // this build, and the caller's map is left alone.
        this.plans = new LinkedHashMap<>(plans);
        this.plans.keySet().retainAll(testMethods);
    }

    @Override
    public void install(TeaVM vm) {
        // The fixed arguments come in the order TestEntryPoint reads them; the run argument it
        // reads last is not among them.
        var args = new ArrayList<>(List.of(testClassName, JupiterArgumentsPlanCodec.encode(plans)));
        testMethods.forEach(method -> args.add(method.toString()));
        vm.entryPoint(TestEntryPoint.class.getName(), args.toArray(new String[0]));
    }
}

package org.teavm.junit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.teavm.model.MethodReference;
import org.teavm.vm.TeaVM;
import org.teavm.vm.spi.TeaVMPlugin;

/**
 * Sets TestEntryPoint as the entry point, built with the test class, the given methods and their plans.
 */
abstract class TestEntryPointTransformer implements TeaVMPlugin {
    private final List<MethodReference> testMethods;
    private final String testClassName;
    private final Map<MethodReference, JupiterArgumentsPlan> plans;

    TestEntryPointTransformer(List<MethodReference> testMethods, String testClassName,
            Map<MethodReference, JupiterArgumentsPlan> plans) {
        this.testMethods = testMethods;
        this.testClassName = testClassName;
        this.plans = plans;
    }

    @Override
    public void install(TeaVM vm) {
        var ownPlans = new LinkedHashMap<>(plans);
        ownPlans.keySet().retainAll(testMethods);
        var args = new ArrayList<String>(List.of(testClassName, JupiterArgumentsPlanCodec.encode(ownPlans)));
        testMethods.forEach(method -> args.add(method.toString()));
        vm.entryPoint(TestEntryPoint.class.getName(), args.toArray(new String[0]));
    }
}

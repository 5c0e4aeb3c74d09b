/*
 * Holds the inputs for building a test entry point and applies them to a TeaVM instance. install
 * sets the properties on the VM first. It then installs either a whole-class transformer over all
 * listed methods or a single-method transformer.
 */
package org.teavm.junit;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.teavm.model.MethodReference;
import org.teavm.vm.TeaVM;

final class TestEntryPointSpec {
    final String testClassName;
    final List<MethodReference> testMethods;
    final boolean wholeClass;
    final Map<MethodReference, JupiterArgumentsPlan> plans;
    final Properties properties;

    TestEntryPointSpec(String testClassName, List<MethodReference> testMethods, boolean wholeClass,
            Map<MethodReference, JupiterArgumentsPlan> plans, Properties properties) {
        this.testClassName = testClassName;
        this.testMethods = testMethods;
        this.wholeClass = wholeClass;
        this.plans = plans;
        this.properties = properties;
    }

    void install(TeaVM vm) {
        vm.setProperties(properties);
        if (wholeClass) {
            new TestEntryPointTransformerForWholeClass(testMethods, testClassName, plans).install(vm);
        } else {
            // Single-method mode needs a non-empty testMethods list; only its first entry is used
            // and the rest are ignored.
            new TestEntryPointTransformerForSingleMethod(testMethods.get(0), testClassName, plans).install(vm);
        }
    }
}

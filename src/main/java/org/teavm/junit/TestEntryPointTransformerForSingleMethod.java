/*
 * Entry-point plugin for one test method: the whole-class plugin with a one-element list, so plans
 * for other methods are dropped.
 */
package org.teavm.junit;

import java.util.List;
import java.util.Map;

import org.teavm.model.MethodReference;

class TestEntryPointTransformerForSingleMethod extends TestEntryPointTransformerForWholeClass {
    TestEntryPointTransformerForSingleMethod(MethodReference testMethod, String testClassName,
            Map<MethodReference, JupiterArgumentsPlan> plans) {
        super(List.of(testMethod), testClassName, plans);
    }
}

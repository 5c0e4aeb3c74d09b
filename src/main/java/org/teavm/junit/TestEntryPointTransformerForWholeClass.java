package org.teavm.junit;

import java.util.List;
import java.util.Map;

import org.teavm.model.MethodReference;

class TestEntryPointTransformerForWholeClass extends TestEntryPointTransformer {
    TestEntryPointTransformerForWholeClass(List<MethodReference> testMethods, String testClassName,
            Map<MethodReference, JupiterArgumentsPlan> plans) {
        super(testMethods, testClassName, plans);
    }
}

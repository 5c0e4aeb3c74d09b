// Stand-in for the compiler's method descriptor: a name, then parameter and return types.
package org.teavm.model;

import java.util.Arrays;
import java.util.stream.Collectors;

public record MethodDescriptor(String name, String signature) {
    public MethodDescriptor(String name, Class<?>... signature) {
        this(name, "(" + Arrays.stream(signature, 0, signature.length - 1).map(Class::getTypeName)
                .collect(Collectors.joining(",")) + ")" + signature[signature.length - 1].getTypeName());
    }

    @Override
    public String toString() {
        return name + signature;
    }
}

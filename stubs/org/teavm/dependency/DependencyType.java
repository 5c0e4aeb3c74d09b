// Stand-in for a type that flows through dependency nodes.
package org.teavm.dependency;

import org.teavm.model.ValueType;

public record DependencyType(ValueType valueType) {
    public ValueType getValueType() {
        return valueType;
    }
}

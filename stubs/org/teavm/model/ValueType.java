// Stand-in for the compiler's value types: only object types are used.
package org.teavm.model;

public interface ValueType {
    static ValueType object(String className) {
        return new Object(className);
    }

    record Object(String className) implements ValueType {
        public String getClassName() {
            return className;
        }
    }
}

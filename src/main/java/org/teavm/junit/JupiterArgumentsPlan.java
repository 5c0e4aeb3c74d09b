/*
 * Records where a parameterized test method gets its argument rows: the @MethodSource or
 * @FieldSource kind, the class and member that supply them, and how many parameters the method
 * declares.
 */
package org.teavm.junit;

import java.lang.reflect.Method;

import org.junit.jupiter.params.provider.FieldSource;
import org.junit.jupiter.params.provider.MethodSource;

record JupiterArgumentsPlan(Source source, String className, String member, int parameterCount) {
    enum Source {
        METHOD,
        FIELD
    }

    // Null when the method has neither @MethodSource nor @FieldSource.
    static JupiterArgumentsPlan of(Method method) {
        var methodSource = method.getAnnotation(MethodSource.class);
        var fieldSource = method.getAnnotation(FieldSource.class);
        // If both annotations are present, @MethodSource wins.
        var names = methodSource != null ? methodSource.value() : fieldSource != null ? fieldSource.value() : null;
        if (names == null) {
            return null;
        }
        // An empty first name falls back to the test method's own name, and only the first name is
        // used.
        var member = names.length > 0 && !names[0].isEmpty() ? names[0] : method.getName();
        // "com.x.Rows#data" splits into class com.x.Rows and member data. With no '#', hash is -1,
        // so the declaring class is used and substring(0) keeps the whole name.
        var hash = member.indexOf('#');
        return new JupiterArgumentsPlan(methodSource != null ? Source.METHOD : Source.FIELD,
                hash < 0 ? method.getDeclaringClass().getName() : member.substring(0, hash),
                member.substring(hash + 1), method.getParameterCount());
    }
}

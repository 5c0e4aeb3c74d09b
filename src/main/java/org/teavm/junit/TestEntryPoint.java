/*
 * Entry point compiled into each test build. It recreates the test instance, picks the argument
 * row for the run, and calls the @BeforeEach methods, the test method and the @AfterEach methods
 * in turn.
 */
package org.teavm.junit;

import static org.junit.platform.commons.support.HierarchyTraversalMode.BOTTOM_UP;
import static org.junit.platform.commons.support.HierarchyTraversalMode.TOP_DOWN;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.platform.commons.support.AnnotationSupport;
import org.junit.platform.commons.support.ReflectionSupport;
import org.teavm.model.MethodDescriptor;
import org.teavm.model.MethodReference;

// Arguments: test class, encoded plans, compiled test methods, then the run's "method#row".
final class TestEntryPoint {
    private TestEntryPoint() {
    }

    public static void main(String[] args) throws Exception {
        var testClass = Class.forName(args[0]);
        // The last argument is the run: run[0] is the method reference and run[1] the zero-based
        // row.
        var run = args[args.length - 1].split("#");
        var test = ReflectionSupport.newInstance(testClass);
        var values = new Object[0];
        var plan = JupiterArgumentsPlanCodec.decode(args[1]).get(MethodReference.parse(run[0]));
        // Only methods with a plan take arguments; the rest are called with none.
        if (plan != null) {
            var source = Class.forName(plan.className());
            // The source member is called or read with the test instance as target, which a static
            // member ignores.
            var rows = plan.source() == JupiterArgumentsPlan.Source.METHOD
                    ? JupiterArgumentsRuntime.fromMethod(ReflectionSupport.invokeMethod(
                            ReflectionSupport.findMethod(source, plan.member()).orElseThrow(), test), plan.parameterCount())
                    : JupiterArgumentsRuntime.fromField(ReflectionSupport.tryToReadFieldValue(
                            source.getDeclaredField(plan.member()), test).get(), plan.parameterCount());
            // copyOf trims a row to the declared parameters, so extra values, such as a second
            // value for a one-parameter method, are dropped.
            values = Arrays.copyOf(rows[Integer.parseInt(run[1])], plan.parameterCount());
        }
        // Methods are matched by the same reference form the extension sent, built against the
        // test class, so inherited methods match too.
        var method = ReflectionSupport.findMethods(testClass, m -> reference(testClass, m).toString().equals(run[0]),
                TOP_DOWN).get(0);
        // @BeforeEach methods run superclass first and @AfterEach ones subclass first; the
        // @AfterEach methods run even when the test throws.
        AnnotationSupport.findAnnotatedMethods(testClass, BeforeEach.class, TOP_DOWN)
                .forEach(m -> ReflectionSupport.invokeMethod(m, test));
        try {
            ReflectionSupport.invokeMethod(method, test, values);
        } finally {
            AnnotationSupport.findAnnotatedMethods(testClass, AfterEach.class, BOTTOM_UP)
                    .forEach(m -> ReflectionSupport.invokeMethod(m, test));
        }
    }

    /**
     * The descriptor lists the parameter types and then the return type. The class part is always
     * the test class, not the declaring one, so an inherited method is named under the subclass.
     */
    static MethodReference reference(Class<?> testClass, Method method) {
        var signature = Arrays.copyOf(method.getParameterTypes(), method.getParameterCount() + 1);
        signature[method.getParameterCount()] = method.getReturnType();
        return new MethodReference(testClass.getName(), new MethodDescriptor(method.getName(), signature));
    }
}

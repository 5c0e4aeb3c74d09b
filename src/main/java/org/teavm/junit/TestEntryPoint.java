package org.teavm.junit;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.teavm.model.MethodDescriptor;
import org.teavm.model.MethodReference;

/**
 * The compiled program. Built-in arguments: test class name, encoded plans, the compiled test
 * methods; the run's argument: the test method, then '#' and the row of its arguments.
 */
final class TestEntryPoint {
    private TestEntryPoint() {
    }

    public static void main(String[] args) throws Throwable {
        var testClass = Class.forName(args[0]);
        var plans = JupiterArgumentsPlanCodec.decode(args[1]);
        var run = args[args.length - 1].split("#");
        var method = MethodReference.parse(run[0]);
        if (!Arrays.asList(args).subList(2, args.length - 1).contains(method.toString())) {
            throw new IllegalArgumentException("Test method not compiled: " + method);
        }
        var classes = new ArrayList<Class<?>>();
        for (Class<?> c = testClass; c != Object.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        var instance = testClass.getDeclaredConstructor();
        instance.setAccessible(true);
        var test = instance.newInstance();
        var plan = plans.get(method);
        var values = new Object[0];
        if (plan != null) {
            var source = Class.forName(plan.className());
            Object value;
            if (plan.source() == JupiterArgumentsPlan.Source.METHOD) {
                var sourceMethod = source.getDeclaredMethod(plan.member());
                sourceMethod.setAccessible(true);
                value = JupiterArgumentsRuntime.fromMethod(invoke(sourceMethod, test), plan.parameterCount());
            } else {
                var field = source.getDeclaredField(plan.member());
                field.setAccessible(true);
                value = JupiterArgumentsRuntime.fromField(field.get(test), plan.parameterCount());
            }
            values = Arrays.copyOf(((Object[][]) value)[Integer.parseInt(run[1])], plan.parameterCount());
        }
        invokeAll(classes, BeforeEach.class, test);
        try {
            for (var c : classes) {
                for (var m : c.getDeclaredMethods()) {
                    if (reference(testClass, m).equals(method)) {
                        invoke(m, test, values);
                    }
                }
            }
        } finally {
            Collections.reverse(classes);
            invokeAll(classes, AfterEach.class, test);
        }
    }

    static MethodReference reference(Class<?> testClass, Method method) {
        var signature = Arrays.copyOf(method.getParameterTypes(), method.getParameterCount() + 1);
        signature[method.getParameterCount()] = method.getReturnType();
        return new MethodReference(testClass.getName(), new MethodDescriptor(method.getName(), signature));
    }

    private static void invokeAll(List<Class<?>> classes, Class<? extends Annotation> annotation, Object test) throws Throwable {
        for (var c : classes) {
            for (var m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(annotation)) {
                    invoke(m, test);
                }
            }
        }
    }

    private static Object invoke(Method method, Object test, Object... values) throws Throwable {
        method.setAccessible(true);
        try {
            return method.invoke(test, values);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}

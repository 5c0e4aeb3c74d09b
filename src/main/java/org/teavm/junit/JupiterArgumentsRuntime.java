/*
 * Converts a Jupiter argument source, meaning the value a source method returns or a source field
 * holds, into one Object array per test invocation. Both entry points end in toRows, which drains
 * streams, iterables, iterators and arrays. Object elements pass through toRow, and primitive
 * elements are boxed into one-value rows. Each row is then checked against the declared parameter
 * count, and Named wrappers are replaced by their payloads.
 */
package org.teavm.junit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Named;
import org.junit.jupiter.params.provider.Arguments;

final class JupiterArgumentsRuntime {
    private JupiterArgumentsRuntime() {
    }

    static Object[][] fromMethod(Object source, int parameterCount) {
        return toRows(source, parameterCount);
    }

    static Object[][] fromField(Object source, int parameterCount) {
        // Only the field path unwraps a Supplier: get is called once and its result becomes the
        // source.
        if (source instanceof Supplier<?>) {
            source = ((Supplier<?>) source).get();
        }
        return toRows(source, parameterCount);
    }

    private static Object[][] toRows(Object source, int parameterCount) {
        var rows = new ArrayList<Object[]>();

        if (source instanceof Stream<?>) {
            addAll(rows, ((Stream<?>) source).iterator());
        } else if (source instanceof IntStream) {
            for (var item : ((IntStream) source).toArray()) {
                rows.add(new Object[] { item });
            }
        } else if (source instanceof LongStream) {
            for (var item : ((LongStream) source).toArray()) {
                rows.add(new Object[] { item });
            }
        } else if (source instanceof DoubleStream) {
            for (var item : ((DoubleStream) source).toArray()) {
                rows.add(new Object[] { item });
            }
        } else if (source instanceof Iterable<?>) {
            addAll(rows, ((Iterable<?>) source).iterator());
        } else if (source instanceof Iterator<?>) {
            addAll(rows, (Iterator<?>) source);
        } else if (source instanceof Object[]) {
            // Elements go through toRow, so for an Object[][] source each inner array becomes a
            // whole row.
            for (var item : (Object[]) source) {
                rows.add(toRow(item));
            }
        } else if (source instanceof int[]) {
            for (var item : (int[]) source) {
                rows.add(new Object[] { item });
            }
        } else if (source instanceof long[]) {
            for (var item : (long[]) source) {
                rows.add(new Object[] { item });
            }
        } else if (source instanceof double[]) {
            for (var item : (double[]) source) {
                rows.add(new Object[] { item });
            }
        } else if (source instanceof float[]) {
            for (var item : (float[]) source) {
                rows.add(new Object[] { item });
            }
        } else if (source instanceof short[]) {
            for (var item : (short[]) source) {
                rows.add(new Object[] { item });
            }
        } else if (source instanceof byte[]) {
            for (var item : (byte[]) source) {
                rows.add(new Object[] { item });
            }
        } else if (source instanceof char[]) {
            for (var item : (char[]) source) {
                rows.add(new Object[] { item });
            }
        } else if (source instanceof boolean[]) {
            for (var item : (boolean[]) source) {
                rows.add(new Object[] { item });
            }
        } else {
            // Null and every type not matched above, such as a Map or a bare scalar, are rejected.
            throw new IllegalArgumentException("Can't use "
                    + (source != null ? source.getClass().getName() : "null") + " as a source of arguments");
        }

        for (var i = 0; i < rows.size(); i++) {
            var row = rows.get(i);
            // Only rows shorter than parameterCount fail; extra values pass. A one-value row with
            // two declared parameters reports "Arguments #1 provide 1 values, but 2 parameters are
            // declared".
            if (row.length < parameterCount) {
                throw new IllegalArgumentException("Arguments #" + (i + 1) + " provide " + row.length
                        + " values, but " + parameterCount + " parameters are declared");
            }
            // Only top-level values are unwrapped. Every row is a new or cloned array, so
            // replacing values here leaves the caller's arrays unchanged.
            for (var j = 0; j < row.length; j++) {
                if (row[j] instanceof Named) {
                    row[j] = ((Named<?>) row[j]).getPayload();
                }
            }
        }
        return rows.toArray(new Object[0][]);
    }

    private static void addAll(List<Object[]> rows, Iterator<?> iterator) {
        while (iterator.hasNext()) {
            rows.add(toRow(iterator.next()));
        }
    }

    private static Object[] toRow(Object item) {
        if (item instanceof Arguments) {
            return ((Arguments) item).get().clone();
        } else if (item instanceof Object[] && !item.getClass().getComponentType().isArray()) {
            return ((Object[]) item).clone();
        } else {
            return new Object[] { item };
        }
    }
}

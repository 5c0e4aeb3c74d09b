/*
 * Turns a map from test method to argument plan into one string and back, so the plans can travel
 * as a single argument. decode keeps the entry order that encode wrote.
 */
package org.teavm.junit;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import org.teavm.model.MethodReference;

/**
 * Plans as "method source class member count" entries separated by ';'.
 */
final class JupiterArgumentsPlanCodec {
    private JupiterArgumentsPlanCodec() {
    }

    static String encode(Map<MethodReference, JupiterArgumentsPlan> plans) {
        var entries = new StringJoiner(";");
        plans.forEach((method, plan) -> entries.add(method + " " + plan.source() + " " + plan.className() + " "
                + plan.member() + " " + plan.parameterCount()));
        return entries.toString();
    }

    static Map<MethodReference, JupiterArgumentsPlan> decode(String text) {
        var plans = new LinkedHashMap<MethodReference, JupiterArgumentsPlan>();
        // An empty string means no plans; splitting it would give one empty entry that fails the
        // length check.
        for (var entry : text.isEmpty() ? new String[0] : text.split(";")) {
            var parts = entry.split(" ");
            // A valid entry has exactly five space-separated fields and starts with a method
            // reference, which contains '('. An unknown source name or a non-numeric count throws
            // IllegalArgumentException from valueOf or parseInt.
            if (parts.length != 5 || !parts[0].contains("(")) {
                throw new IllegalArgumentException("Malformed argument plan: " + entry);
            }
            plans.put(MethodReference.parse(parts[0]), new JupiterArgumentsPlan(
                    JupiterArgumentsPlan.Source.valueOf(parts[1]), parts[2], parts[3], Integer.parseInt(parts[4])));
        }
        return plans;
    }
}

package org.teavm.junit;

import java.util.LinkedHashMap;
import java.util.Map;

import org.teavm.model.MethodReference;

/**
 * Writes plans as "method source class member count" entries separated by ';'.
 */
final class JupiterArgumentsPlanCodec {
    private JupiterArgumentsPlanCodec() {
    }

    static String encode(Map<MethodReference, JupiterArgumentsPlan> plans) {
        var text = new StringBuilder();
        plans.forEach((method, plan) -> text.append(text.length() > 0 ? ";" : "").append(method).append(' ')
                .append(plan.source()).append(' ').append(plan.className()).append(' ').append(plan.member())
                .append(' ').append(plan.parameterCount()));
        return text.toString();
    }

    static Map<MethodReference, JupiterArgumentsPlan> decode(String text) {
        var plans = new LinkedHashMap<MethodReference, JupiterArgumentsPlan>();
        for (var entry : text.isEmpty() ? new String[0] : text.split(";")) {
            var parts = entry.split(" ");
            if (parts.length != 5 || parts[0].indexOf('(') < 0) {
                throw new IllegalArgumentException("Malformed argument plan: " + entry);
            }
            plans.put(MethodReference.parse(parts[0]), new JupiterArgumentsPlan(
                    JupiterArgumentsPlan.Source.valueOf(parts[1]), parts[2], parts[3], Integer.parseInt(parts[4])));
        }
        return plans;
    }
}

// Stand-in for the compiler's method reference; toString and parse are each other's inverse.
package org.teavm.model;

public record MethodReference(String className, MethodDescriptor descriptor) {
    public static MethodReference parse(String text) {
        var paren = text.indexOf('(');
        var dot = text.lastIndexOf('.', paren);
        return new MethodReference(text.substring(0, dot),
                new MethodDescriptor(text.substring(dot + 1, paren), text.substring(paren)));
    }

    @Override
    public String toString() {
        return className + "." + descriptor;
    }
}

// Stand-in for the browsers, the WASI runtime and the C process: runs an output of the compiler
// stand-in on this JVM, every kind alike.
package org.teavm.hostruntime;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.teavm.model.MethodDescriptor;
import org.teavm.model.MethodReference;

public final class HostRuntime {
    private HostRuntime() {
    }

    // Null when the program ends normally, else what it threw, with its message if getMessage is linked.
    public static String run(String kind, boolean module, File output, List<File> scripts, ClassLoader classLoader,
            String... arguments) throws IOException {
        for (var script : scripts) {
            Files.readAllBytes(script.toPath());
        }
        var lines = Files.readAllLines(output.toPath());
        var args = new ArrayList<String>();
        for (var line : lines) {
            if (line.startsWith("arg ")) {
                args.add(line.substring(4));
            }
        }
        args.addAll(List.of(arguments));
        try {
            var main = Class.forName(lines.get(0).substring(6), true, classLoader).getDeclaredMethod("main",
                    String[].class);
            main.setAccessible(true);
            main.invoke(null, (Object) args.toArray(new String[0]));
            return null;
        } catch (InvocationTargetException e) {
            var thrown = e.getCause();
            for (Class<?> c = thrown.getClass(); c != null; c = c.getSuperclass()) {
                if (lines.contains("method " + new MethodReference(c.getName(),
                        new MethodDescriptor("getMessage", String.class)))) {
                    return thrown.toString();
                }
            }
            return thrown.getClass().getName();
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }
}

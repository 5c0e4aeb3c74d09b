// Stand-in for the browsers, the WASI runtime and the C process: runs the compiler stand-in's output
// on this JVM.
package org.teavm.hostruntime;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Stream;
import org.teavm.model.MethodDescriptor;
import org.teavm.model.MethodReference;

public final class HostRuntime {
    private HostRuntime() {
    }

    // Null on success, else what the program threw, with its message if getMessage is linked.
    public static String run(String kind, boolean module, File output, List<File> scripts, ClassLoader classLoader,
            String... arguments) throws IOException {
        // Scripts are only read here, never run, and kind and module are ignored, whereas a
        // browser would execute the given scripts.
        for (var script : scripts) {
            Files.readAllBytes(script.toPath());
        }
        var lines = Files.readAllLines(output.toPath());
        var args = Stream.concat(lines.stream().filter(line -> line.startsWith("arg ")).map(line -> line.substring(4)),
                Stream.of(arguments)).toArray(String[]::new);
        try {
            var main = Class.forName(lines.get(0).substring(6), true, classLoader).getDeclaredMethod("main",
                    String[].class);
            main.setAccessible(true);
            main.invoke(null, (Object) args);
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

// Stand-in for the browsers, the WASI runtime and the native process that run compiled tests: it runs
// an output file of the compiler stand-in on this JVM. A real host picks its engine by kind and
// module flag; here every kind runs alike.
package org.teavm.hostruntime;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import org.teavm.model.MethodDescriptor;
import org.teavm.model.MethodReference;

public final class HostRuntime {
    private HostRuntime() {
    }

    /**
     * Returns null when the program ends normally, else what it threw, with the message only when
     * the output links getMessage of the thrown class or a superclass of it.
     */
    public static String run(String kind, boolean module, File output, List<File> scripts, ClassLoader classLoader,
            String... arguments) throws IOException {
        for (var script : scripts) {
            Files.readAllBytes(script.toPath());
        }
        String entry = null;
        var args = new ArrayList<String>();
        var methods = new HashSet<String>();
        for (var line : Files.readAllLines(output.toPath())) {
            var value = line.substring(line.indexOf(' ') + 1);
            if (line.startsWith("entry ")) {
                entry = value;
            } else if (line.startsWith("arg ")) {
                args.add(value);
            } else if (line.startsWith("method ")) {
                methods.add(value);
            }
        }
        args.addAll(List.of(arguments));
        try {
            var main = Class.forName(entry, true, classLoader).getDeclaredMethod("main", String[].class);
            main.setAccessible(true);
            main.invoke(null, (Object) args.toArray(new String[0]));
            return null;
        } catch (InvocationTargetException e) {
            var thrown = e.getCause();
            for (Class<?> c = thrown.getClass(); c != null; c = c.getSuperclass()) {
                var getMessage = new MethodReference(c.getName(), new MethodDescriptor("getMessage", String.class));
                if (methods.contains(getMessage.toString())) {
                    return thrown.toString();
                }
            }
            return thrown.getClass().getName();
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }
}

package org.teavm.junit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Contains a list of {@link ServeJS} annotations. Users can use this annotation directly to combine
 * together multiple {@code ServeJS} annotations, very much like Java 8+ allows to do with repeatable
 * annotations.
 *
 * @see ServeJS
 */
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ServeJSList {
    // The compiler builds this container itself when ServeJS appears more than once on one class
    // or method.
    ServeJS[] value();
}

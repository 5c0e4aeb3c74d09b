package org.teavm.junit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Register an additional JavaScript file to be loaded before running a JUnit test.
 *
 * <p>This annotation can be used on a test class or on an individual test method. Each annotation instance
 * describes one file. More than one such annotation may be applied to a type or method. A user can also
 * join a list of these annotation into a single {@link ServeJSList} annotation.</p>
 *
 * @see ServeJSList
 */
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(ServeJSList.class)
public @interface ServeJS {
    /**
     * The path to the file.
     */
    String from();

    /**
     * The path to be associated with the file.
     */
    String as();
}

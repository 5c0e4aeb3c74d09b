/*
 * Runtime annotation for test classes or methods that carries a list of platform-name strings,
 * such as TestPlatform constants.
 */
package org.teavm.junit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface OnlyPlatform {
    String[] value();
}

/*
 * Deprecated runtime marker annotation for test classes; it declares no members.
 */
package org.teavm.junit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Deprecated
public @interface WholeClassCompilation {
}

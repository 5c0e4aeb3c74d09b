/*
 * Class-level runtime annotation that registers TeaVMJupiterExtension, so JUnit Jupiter applies
 * that extension to the annotated test class.
 */
package org.teavm.junit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.junit.jupiter.api.extension.ExtendWith;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@ExtendWith(TeaVMJupiterExtension.class)
public @interface TeaVMTest {
}

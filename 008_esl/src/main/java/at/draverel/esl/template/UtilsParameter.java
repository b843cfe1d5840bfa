/*
 * Marks a method parameter with a description text that is kept at runtime and can be read through
 * reflection.
 */
package at.draverel.esl.template;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.PARAMETER})
public @interface UtilsParameter {

    String description();
}

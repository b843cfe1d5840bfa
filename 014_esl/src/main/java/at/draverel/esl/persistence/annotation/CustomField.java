/*
 * Marker annotation on methods, kept at runtime so reflection can detect it; it has no attributes.
 */
package at.draverel.esl.persistence.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface CustomField
{
}

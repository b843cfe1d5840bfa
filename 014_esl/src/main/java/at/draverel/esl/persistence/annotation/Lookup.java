package at.draverel.esl.persistence.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation indicates that this attribute references another attribute of
 * the given dataset type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Lookup
{
    /**
     * @return The type object that is the target of this lookup.
     */
    Class<?> lookupType();

    /**
     * @return The name of the record property wherein the result should be retrieved.
     */
    String lookupField();
}

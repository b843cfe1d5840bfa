package at.draverel.esl.persistence.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates that this field should be handled as user type in a database.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface UserType
{

    // Named value, so it can be given without a name, as in @UserType(SomeType.class).
    Class<?> value();
}

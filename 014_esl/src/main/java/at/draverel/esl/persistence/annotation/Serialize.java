package at.draverel.esl.persistence.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to indicate that the value of an attribute must be
 * converted in a serialized form. This might be a collection
 * of dataset records or a custom class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Serialize
{
    /**
     * @return When this attribute is a collection of dataset records then this flag indicates
     * whether the query should be done recursive or not.
     */
    boolean recursive() default false;

    /**
     * @return When this attribute is a collection then this setting specifies the element type
     * of the collection.
     */
    Class<?> collectionType() default Object.class;
}

package at.draverel.esl.persistence.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An attribute wherein the GET method is annotated with this annotation can be displayed in a GUI.
 * The other parameters specify how the attribute is displayed.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Displayable
{
    /**
     * @return The name to show in the table header when the value of this attribute is displayed in a GUI.
     */
    String name() default "";

    /**
     * @return The column width in grid units.
     */
    int width() default 1;

    /**
     * @return True when this column is one of the optional columns that is only visible when a user wants it visible.
     */
    boolean filter() default true;

    /**
     * @return Number that specifies in ascending order where the column is displayed within a model.
     */
    int order() default 0;
    
    /**
     * <code>true</code> when this field should not be displayed on a recursion.
     */
    boolean ignoreOnRecursion() default false;
}

package at.draverel.esl.persistence.annotation;

import at.draverel.esl.gui.editor.FormEditor;
import at.draverel.esl.gui.editor.NullEditor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field wherein the GET method is annotated with this annotation can be edited in a GUI.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Editable
{

    /**
     * @return true if the field can only be set on record creation, else false.
     */
    boolean createOnly() default false;

    /**
     * @return The editor used to edit this field.
     */
    Class<? extends FormEditor<?>> editor() default NullEditor.class;


}

/*
 * Annotation kept at run time for reflection, tagging a type with the TemplateNode given by
 * type().
 */
package at.draverel.toolkit.definition;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TemplateElementType {

    TemplateNode type();

}

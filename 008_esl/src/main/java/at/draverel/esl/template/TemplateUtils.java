package at.draverel.esl.template;

/**
 * Implement this interface in your class holding utility methods that
 * can be used in the template. These methods must be public.
 *
 */
public interface TemplateUtils {
   
}

/*
 * Checked failure naming the unwrappable class's simple name, keeping the cause.
 */
package at.draverel.esl.type.wrapper;

public class MappingException extends Exception {
    
    public MappingException(Class<?> baseClass, Throwable exc) {
        super("Failed to wrap instance of " + baseClass.getSimpleName(), exc);
    }
    
}

/*
 * Exception for a task that cannot be created; it carries a message with arguments or wraps
 * another throwable.
 */
package at.draverel.esl.tasks;

import at.draverel.esl.core.ESLException;

public class TaskCreationException extends ESLException {

    public TaskCreationException(String message, Object... args) {
        super(message, args);
    }

    public TaskCreationException(Throwable nestedException) {
        super(nestedException);
    }
}

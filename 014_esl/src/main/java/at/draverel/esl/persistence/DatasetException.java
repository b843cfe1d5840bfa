/*
 * Base error for dataset operations, built from a format string with arguments or by wrapping
 * another throwable.
 */
package at.draverel.esl.persistence;

import at.draverel.esl.core.ESLException;

public class DatasetException extends ESLException {

    public DatasetException(String message, Object... args) {
        super(message, args);
    }
    
    public DatasetException(Throwable nestedException) {
        super(nestedException);
    }

}

/*
 * A DatasetException subtype whose two constructors pass a message with format arguments, or a
 * nested exception, straight to the parent.
 */
package at.draverel.esl.persistence;

public class DatabaseCleanupException extends DatasetException {

    public DatabaseCleanupException(String message, Object... args) {
        super(message, args);
    }

    public DatabaseCleanupException(Throwable nestedException) {
        super(nestedException);
    }
}

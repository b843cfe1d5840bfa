/*
 * Unchecked exception with the same three constructors as SoftwareUpdateException: formatted
 * message, formatted message plus cause, or cause only. A null message is passed through
 * unformatted and the args are ignored.
 */
package at.draverel.esl.server.provisioning.softwareupdate;

/**
 * Used when an operation is not supported by an accesspoint.
 */
public class UnsupportedUpdateException extends RuntimeException {
    public UnsupportedUpdateException(String message, Object... args) {
        super(message != null ? String.format(message, args) : null);
    }

    public UnsupportedUpdateException(Throwable nestedException, String message, Object... args) {
        super((message != null ? String.format(message, args) : null), nestedException);
    }

    public UnsupportedUpdateException(Throwable nestedException) {
        super(nestedException);
    }
}

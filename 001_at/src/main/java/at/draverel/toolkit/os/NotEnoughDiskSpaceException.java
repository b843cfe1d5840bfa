/*
 * Checked exception whose message is built by String.format from a pattern and arguments; a null
 * pattern leaves the message null instead of being formatted.
 */
package at.draverel.toolkit.os;

public class NotEnoughDiskSpaceException extends Exception {

    public NotEnoughDiskSpaceException(String message, Object... args) {
        super(message != null ? String.format(message, args) : null);
    }

    public NotEnoughDiskSpaceException(Throwable nestedException, String message, Object... args) {
        super(message != null ? String.format(message, args) : null, nestedException);
    }

    public NotEnoughDiskSpaceException(Throwable nestedException) {
        super(nestedException);
    }

}

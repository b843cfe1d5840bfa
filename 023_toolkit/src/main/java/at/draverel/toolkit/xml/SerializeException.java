package at.draverel.toolkit.xml;

/**
 * This exception wraps any exception occurring during work with XML documents.
 */
public class SerializeException extends Exception {

    /**
     * Exception with a message. The message is formatted with String#format using args.
     * @param message Message to be formatted according to {@link String#format(String, Object...)}
     * @param args Arguments used for formatting.
     */
    public SerializeException(String message, Object... args) {
        // A null message stays null and args are ignored. Otherwise message is a format string, so
        // a literal percent sign must be written as %%.
        super(message != null ? String.format(message, args) : null);
    }

    /**
     * Exception wrapping another exception. The message is formatted with String#format using args.
     * @param nestedException Nested exception.
     * @param message Message to be formatted according to {@link String#format(String, Object...)}
     * @param args Arguments used for formatting.
     */
    public SerializeException(Throwable nestedException, String message, Object... args) {
        super(message != null ? String.format(message, args) : null, nestedException);
    }

    /**
     * Wrapper for another exception.
     */
    public SerializeException(Throwable nestedException) {
        // Throwable takes the message from the wrapped exception's toString().
        super(nestedException);
    }
}

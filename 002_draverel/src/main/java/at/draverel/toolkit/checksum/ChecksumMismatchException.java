/*
 * Checked exception for checksum failures whose message is built with String.format from a
 * template and arguments; a null template leaves the message null.
 */
package at.draverel.toolkit.checksum;

public class ChecksumMismatchException extends Exception {

    public ChecksumMismatchException(String template, Object... args) {
        super((template != null ? String.format(template, args) : null));
    }

    public ChecksumMismatchException(Throwable t, String template, Object... args) {
        super((template != null ? String.format(template, args) : null), t);
    }

    public ChecksumMismatchException(Throwable t) {
        super(t);
    }
}

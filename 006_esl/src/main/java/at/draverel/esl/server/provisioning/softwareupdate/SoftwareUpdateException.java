/*
 * Checked exception for failed software updates whose message constructors run String.format on
 * the message and args. A null message skips formatting, so the args are ignored and the message
 * stays null.
 */
package at.draverel.esl.server.provisioning.softwareupdate;

public class SoftwareUpdateException extends Exception {
    public SoftwareUpdateException(String message, Object... args) {
        super(message != null ? String.format(message, args) : null);
    }

    public SoftwareUpdateException(Throwable nestedException, String message, Object... args) {
        super((message != null ? String.format(message, args) : null), nestedException);
    }

    public SoftwareUpdateException(Throwable nestedException) {
        super(nestedException);
    }
}

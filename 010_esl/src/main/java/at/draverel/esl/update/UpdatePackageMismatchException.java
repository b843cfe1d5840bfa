/*
 * Checked exception for an update package whose content does not match the device. The message
 * constructors run String.format on the message with the arguments, and a null message stays null
 * without being formatted.
 */
package at.draverel.esl.update;

public class UpdatePackageMismatchException extends Exception {
    public UpdatePackageMismatchException(String message, Object ... arguments) {
        super(message != null ? String.format(message, arguments) : null);
    }

    public UpdatePackageMismatchException(Throwable nestedException, String message, Object ... arguments) {
        super(message != null ? String.format(message, arguments) : null, nestedException);
    }

    public UpdatePackageMismatchException(Throwable nestedException) {
        super(nestedException);
    }
}

/*
 * Exception for export failures whose message can be a format string with arguments.
 */
package at.draverel.esl.core;

public class ExportException extends Exception {


    public ExportException(String message, Object... args) {
        // The message is formatted with its arguments, for example "Cannot export %s" with "x"
        // gives "Cannot export x", and a null message stays null.
        super(message != null ? String.format(message, args) : null);
    }


    public ExportException(Throwable nestedException) {
        super(nestedException);
    }
}

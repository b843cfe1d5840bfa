/*
 * Checked import failure whose message is a String.format pattern with arguments, or which wraps a
 * cause.
 */
package at.draverel.esl.core;

public class ImportException extends Exception {

	public ImportException(String message, Object... args) {
		super(message != null ? String.format(message, args) : null);
	}

	public ImportException(Throwable nestedException) {
		super(nestedException);
	}

}

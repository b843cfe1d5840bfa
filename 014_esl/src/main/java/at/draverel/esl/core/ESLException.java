/*
 * Checked exception whose message is built with String.format from a pattern and arguments, or
 * which wraps a cause.
 */
package at.draverel.esl.core;

public class ESLException extends Exception {

	public ESLException(String message, Object... args) {
		super(message != null ? String.format(message, args) : null);
	}

	public ESLException(Throwable nestedException) {
		super(nestedException);
	}

}

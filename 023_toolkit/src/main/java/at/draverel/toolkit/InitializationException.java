/*
 * Checked exception whose message is built by String.format from a pattern and its arguments. A
 * null pattern leaves the message null instead of being formatted.
 */
package at.draverel.toolkit;

public class InitializationException
	extends Exception {

	public InitializationException(String message, Object... args) {
		super(message != null ? String.format(message, args) : null);
	}

	public InitializationException(Throwable nestedException, String message, Object... args) {
		super(message != null ? String.format(message, args) : null, nestedException);
	}

	public InitializationException(Throwable nestedException) {
		super(nestedException);
	}

}

/*
 * Wraps an Exception as a status element that keeps the inherited default ERROR level.
 */
package at.draverel.toolkit;

public class ExceptionElement
	extends ExecutionStatusElement<Exception> {

	private Exception exception;

	public ExceptionElement(Exception exception) {
		this.exception = exception;
	}

	@Override
	public Exception getElement() {
		return exception;
	}
}

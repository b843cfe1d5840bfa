/*
 * Status element whose payload is a message string, with its error level set by the caller.
 */
package at.draverel.toolkit;

public class StringElement
	extends ExecutionStatusElement<String> {

	private final String message;

	public StringElement(String message, ErrorLevel errorLevel) {
		this.message = message;
		this.errorLevel = errorLevel;
	}

	@Override
	public String getElement() {
		return message;
	}
}

package at.draverel.toolkit.http;

public class WebserviceException extends Exception {
	public WebserviceException(String message, Object... args) {
		// The message is a format pattern filled from args; a null message stays null.
		super(message != null ? String.format(message, args) : null);
	}
	
	public WebserviceException(Throwable nestedException) {
		super(nestedException);
	}
}

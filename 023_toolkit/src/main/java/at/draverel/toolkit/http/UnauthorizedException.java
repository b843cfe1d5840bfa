/*
 * Signals an HTTP 401; its message is always "Unauthorized".
 */
package at.draverel.toolkit.http;

public class UnauthorizedException extends WebserviceException {
	public UnauthorizedException() {
		super("Unauthorized");
	}
}

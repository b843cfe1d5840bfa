/*
 * Keeps one user and password from the of factory and gives them out through the JDK Authenticator
 * callback.
 */
package at.draverel.esl.proxy;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers the credentials of the configured proxy user, for proxy requests only.
 */
public class ProxyAuthenticator extends Authenticator {

	private final String user;
	private final String password;

	public static ProxyAuthenticator of(String user, String password) {
		return new ProxyAuthenticator(user, password);
	}

	private ProxyAuthenticator(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		if (getRequestorType() == RequestorType.PROXY) {
			// PasswordAuthentication needs a char array, so a null password becomes an empty one.
			// The user is passed as given.
			return new PasswordAuthentication(user, password != null ? password.toCharArray() : new char[0]);
		}
		// Null tells the JDK that no credentials are available for a server challenge.
		return null;
	}
}

/*
 * Authentication that accepts every request as a user with the role fixed at construction. Its
 * unauthorized response is a 401 with the plain body "Unauthorized".
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.authentication.Role;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;

public class NoAuthentication implements Authentication {
	private final Role role;
	
	public NoAuthentication(Role role) {
		this.role = role;
	}

	@Override
	public RequestUser authorize(HttpRequest httpRequest) {
		return new RequestUser(this.role);
	}

	@Override
	public void responseUnauthorized(HttpResponse response) {
		try {
			response.setStatusCode(HttpStatus.SC_UNAUTHORIZED);
			// The status is set before the entity is built, so if the encoding fails the response
			// is still 401 but has no body.
			StringEntity entity = new StringEntity("Unauthorized");
			response.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			// Ignore
		}
	}

}

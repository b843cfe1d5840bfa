/*
 * Authentication that grants each request the role given at construction without looking at the
 * request. An unauthorized answer is a 401 with the plain body "Unauthorized".
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.authentication.Role;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;

/**
 * NoAuthentication has no authentication.
 *
 */
public class NoAuthentication implements Authentication {

    private final Role role;

    public NoAuthentication(Role role) {
        this.role = role;
    }

    @Override
    public RequestUser authorize(HttpRequest request) {
        // Uses the one-argument RequestUser, so the username is the empty string.
        return new RequestUser(role);
    }

    @Override
    public void responseUnauthorized(HttpResponse response) {
        try {
            response.setStatusCode(401);
            // StringEntity's constructor declares UnsupportedEncodingException; if it were thrown,
            // the response would keep status 401 with no body.
            StringEntity body = new StringEntity("Unauthorized");
            response.setEntity(body);
        } catch (UnsupportedEncodingException ignore) {
        }
    }
}

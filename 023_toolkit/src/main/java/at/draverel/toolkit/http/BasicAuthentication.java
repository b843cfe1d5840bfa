package at.draverel.toolkit.http;

import at.draverel.toolkit.authentication.Authenticator;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * Implements basic authentication. Unauthorized requests are answered with a WWW-Authenticate header to indicate
 * the desired HTTP authentication for this service.
 * A @{link at.draverel.toolkit.authentication.Authenticator} object is used to check the credentials. The role
 * of the authenticated user is returned as @{link at.draverel.toolkit.authentication.UserId} object.
 */
public class BasicAuthentication implements Authentication {
    static ESLLogger logger = ESLLogger.getLogger(BasicAuthentication.class);

    private final Authenticator authenticator;
    private final String realm;

    /**
     * @param authenticator Object implementing the actual authentication.
     * @param realm Realm information for WWW-Authenticate header.
     */
    public BasicAuthentication(Authenticator authenticator, String realm) {
        this.authenticator = authenticator;
        this.realm = realm;
    }

    /**
     * Implements basic HTTP authentication.
     * @param request HTTP reques.
     * @return Authorization information.
     */
    @Override
    public UserId authorize(HttpRequest request) {
        Header authorizationHeader = request.getFirstHeader("Authorization");

        // A missing header yields a RequestUser with Role.NONE rather than null, so callers can
        // always call isAuthorized().
        if (authorizationHeader == null) {
            logger.info("Missing authorization header");
            return new RequestUser(Role.NONE);
        }
        String value = authorizationHeader.getValue();
        // StringUtils.split collapses runs of whitespace, so "Basic   xyz" still gives two parts.
        String[] parts = StringUtils.split(value);

        if (parts.length != 2) {
            logger.warn("Not a valid authentication request (%s)", value);
            return new RequestUser(Role.NONE);
        }

        // The scheme match is case-sensitive: "basic" is rejected.
        if (!parts[0].equals("Basic")) {
            logger.warn("Not a basic authentication request (%s)", value);
            return new RequestUser(Role.NONE);
        }

        if (parts[0] == null || parts[1] == null) {
            logger.warn("Malformed basic authentication request (%s)", value);
            return new RequestUser(Role.NONE);
        }

        String decodedAuth = new String(new Base64().decode(parts[1]));

        // StringUtils.split drops empty tokens and splits on every colon. An empty user name or
        // password, or a password containing ':', gives a count other than two and is rejected.
        parts = StringUtils.split(decodedAuth, ':');

        if (parts.length != 2) {
            logger.warn("Malformed basic authentication request (%d credential parts)", parts.length);
            return new RequestUser(Role.NONE);
        }

        String username = parts[0];
        String password = parts[1];

        // The authenticator alone decides the role; this class only extracts the credentials.
        UserId user = authenticator.authorize(username, password);

        logger.info("Basic authentication request with username %s, password ***** %s",
                username, user.isAuthorized()?"successful":"failed");

        return user;
    }

    /**
     * Creates a response for unauthorized requests.
     * @param response HTTP response
     */
    @Override
    public void responseUnauthorized(HttpResponse response) {
        HttpEntity body;

        // Status and challenge header are set before the body, so they stay in place even if
        // building the entity throws.
        try {
            response.setStatusCode(401);
            // The realm is inserted verbatim: realm "ws" gives Basic realm="ws".
            response.addHeader(new BasicHeader("WWW-Authenticate", "Basic realm=\"" + realm + "\""));
            body = new StringEntity("Unauthorized");
            response.setEntity(body);
        } catch (UnsupportedEncodingException exc) {
            logger.logException(exc);
        }
    }
}

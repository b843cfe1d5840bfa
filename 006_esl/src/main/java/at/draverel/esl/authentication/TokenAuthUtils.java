/*
 * Extracts an API token from an Authorization header of the form "Token token=value" or "Token
 * value" and hands it to a TokenAuthenticator. parseToken returns null for every rejected header.
 * authorizeWithToken turns null into an unauthorized RequestUser without calling the
 * authenticator, so authorize never passes a null token on.
 */
package at.draverel.esl.authentication;

import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.http.RequestUser;
import at.draverel.toolkit.log.ESLLogger;

import org.apache.commons.lang.StringUtils;

public class TokenAuthUtils {

    static ESLLogger logger = ESLLogger.getLogger(TokenAuthUtils.class);

    public static String parseToken(String authorizationHeader) {
        if (authorizationHeader == null) {
            logger.info("Missing authorization header");
            return null;
        }

        String value = authorizationHeader;
        // Splits on whitespace, with runs of blanks treated as one, so "Token   abc" still yields
        // two parts. An empty header yields no parts and is rejected below.
        String[] parts = StringUtils.split(value);

        if (parts.length != 2) {
            logger.info("Not a valid authentication request");
            return null;
        }

        if (!parts[0].equals("Token")) {
            logger.info("Not a token authentication request");
            return null;
        }

        if (parts[0] == null || parts[1] == null) {
            logger.info("Malformed token authentication request");
            return null;
        }

        // "token=\"abc\"" gives ["token", "\"abc\""], while a bare "abc" gives one part, which is
        // then taken as the token itself.
        String[] tokenParts = StringUtils.split(parts[1], "=");
        if (tokenParts == null || tokenParts.length == 0) {
            logger.info("Malformed token authentication request");
            return null;
        }

        // With two parts the key must be exactly "token", so "Token key=abc" is rejected.
        if (tokenParts.length == 2 && (tokenParts[0] == null || !tokenParts[0].equals("token"))) {
            logger.info("Malformed token authentication request");
            return null;
        }

        String userToken = tokenParts.length == 2 ? tokenParts[1] : tokenParts[0];
        if (userToken == null) {
            logger.info("Malformed token authentication request");
            return null;
        }
        // Removes every double quote, so "\"abc\"" from the example above becomes abc.
        userToken = StringUtils.replace(userToken, "\"", "");

        return userToken;
    }

    public static UserId authorizeWithToken(String userToken, TokenAuthenticator authenticator) {
        if (userToken == null) {
            return new RequestUser(Role.NONE);
        }
        UserId user = authenticator.authorize(userToken);
        logger.info("Token authentication request %s", (user.isAuthorized() ? "successful" : "failed"));
        return user;
    }

    public static UserId authorize(String authorizationHeader, TokenAuthenticator authenticator) {
        String userToken = parseToken(authorizationHeader);
        return authorizeWithToken(userToken, authenticator);
    }
}

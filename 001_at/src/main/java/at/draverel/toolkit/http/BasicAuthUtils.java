/*
 * Parses an HTTP Basic Authorization header into a username and password and passes them to an
 * Authenticator. parseCredentials returns null for any header it cannot use, and the header-based
 * authorize overload turns that null into a RequestUser with Role.NONE without ever calling the
 * authenticator.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.apache.http.auth.UsernamePasswordCredentials;

public class BasicAuthUtils {
  static ESLLogger logger = ESLLogger.getLogger(BasicAuthUtils.class);

  /**
   * Returns null after logging on each rejected input: a null header, a token count other than
   * two, a first token that is not exactly "Basic" (case-sensitive), or decoded text that does not
   * split into two parts.
   */
  public static UsernamePasswordCredentials parseCredentials(String authorizationHeader) {
    if (authorizationHeader == null) {
      logger.info("Missing authorization header");
      return null;
    }

    String value = authorizationHeader;

    // Value looks like: "Basic lkjksafdjklasdsadf"
    String[] parts = StringUtils.split(value);
    if (parts.length != 2) {
      logger.warn("Not a valid authentication request (%s parts)", String.valueOf(parts.length));
      return null;
    }

    if (!parts[0].equals("Basic")) {
      logger.warn("Not a basic authentication request (%s)", parts[0]);
      return null;
    }

    // Decode the credentials part
    if (parts[0] != null && parts[1] != null) {
      String decodedAuth = new String(new Base64().decode(parts[1]));

      // Only the first colon separates username and password
      parts = StringUtils.split(decodedAuth, ":", 2);
      if (parts.length != 2) {
        logger.warn("Malformed basic authentication request (header length %s)",
                String.valueOf(value.length()));
        return null;
      }

      String username = parts[0];
      String password = parts[1];

      return new UsernamePasswordCredentials(username, password);
    } else {
      logger.warn("Malformed basic authentication request (header length %s)",
              String.valueOf(value.length()));
      return null;
    }
  }

  public static UserId authorize(String username, String password,
          at.draverel.toolkit.authentication.Authenticator authenticator) {
    UserId user = authenticator.authorize(username, password);
    // Only the username and the outcome are logged; the password is masked.
    logger.info("Basic authentication request with username %s, password ***** %s", username, user
            .isAuthorized() ? "successful" : "failed");
    return user;
  }

  public static UserId authorize(String authorizationHeader,
          at.draverel.toolkit.authentication.Authenticator authenticator) {
    UsernamePasswordCredentials credentials = parseCredentials(authorizationHeader);
    if (credentials == null) {
      return new RequestUser(Role.NONE);
    } else {
      return authorize(credentials.getUserName(), credentials.getPassword(), authenticator);
    }
  }

}

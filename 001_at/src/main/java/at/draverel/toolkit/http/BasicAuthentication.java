/*
 * Implements Authentication for HTTP Basic. It reads the request's first Authorization header,
 * checks it through BasicAuthUtils with the configured Authenticator, and writes a 401 challenge
 * that names the configured realm.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ESLLogger;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class BasicAuthentication implements Authentication {
  static ESLLogger logger = ESLLogger.getLogger(BasicAuthentication.class);

  private final at.draverel.toolkit.authentication.Authenticator authenticator;
  private final String realm;

  public BasicAuthentication(at.draverel.toolkit.authentication.Authenticator authenticator, String realm) {
    this.authenticator = authenticator;
    this.realm = realm;
  }

  @Override
  public UserId authorize(HttpRequest request) {
    Header authorizationHeader = request.getFirstHeader("Authorization");
    // With no header the authenticator is not consulted and a RequestUser with Role.NONE is
    // returned.
    if (authorizationHeader == null) {
      logger.info("Missing authorization header");
      return new RequestUser(Role.NONE);
    }
    return BasicAuthUtils.authorize(authorizationHeader.getValue(), authenticator);
  }

  @Override
  public void responseUnauthorized(HttpResponse response) {
    try {
      response.setStatusCode(401);
      // For example, the realm "admin" produces the header value Basic realm="admin".
      response.addHeader(new BasicHeader("WWW-Authenticate", "Basic realm=\"" + realm + "\""));
      StringEntity body = new StringEntity("Unauthorized");
      response.setEntity(body);
    } catch (UnsupportedEncodingException exc) {
      logger.logException(exc);
    }
  }
}

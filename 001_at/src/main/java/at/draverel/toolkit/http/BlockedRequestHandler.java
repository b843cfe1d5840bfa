/*
 * Contract that decides whether a method and URI are blocked, and supplies the reply text.
 */
package at.draverel.toolkit.http;

import java.net.URI;

public interface BlockedRequestHandler {

  boolean isBlocked(HttpRequestMethod method, URI uri);

  String getResponseMessage();
}

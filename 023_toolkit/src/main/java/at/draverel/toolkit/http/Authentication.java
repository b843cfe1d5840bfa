/*
 * Contract for turning an HTTP request into a UserId and for writing the unauthorized response.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.authentication.UserId;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public interface Authentication {
    UserId authorize(HttpRequest request);
    void responseUnauthorized(HttpResponse response);
}

/*
 * HTTP methods that a route can be bound to.
 */
package at.draverel.toolkit.http;

public enum HttpRequestMethod {
    GET,
    POST,
    HEAD,
    PUT,
    DELETE
}

/*
 * Declares an empty public class with no fields or methods.
 */
package at.draverel.toolkit.http;

public class Authenticator {
}

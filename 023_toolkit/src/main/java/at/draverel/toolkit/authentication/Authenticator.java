/*
 * Contract for checking a username and password and returning the matching user identity.
 */
package at.draverel.toolkit.authentication;

public interface Authenticator
{

    UserId authorize(String username, String password);
}

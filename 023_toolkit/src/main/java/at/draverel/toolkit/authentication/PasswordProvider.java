/*
 * Looks up the stored password for a username; HashAuthenticator treats a null result as no such
 * user.
 */
package at.draverel.toolkit.authentication;

import at.draverel.toolkit.security.Password;

public interface PasswordProvider
{

    Password getPassword(String username);
}

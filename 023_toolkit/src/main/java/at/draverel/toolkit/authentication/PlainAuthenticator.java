/*
 * Authenticates one fixed username and password pair held in memory, granting the configured role
 * on an exact match.
 */
package at.draverel.toolkit.authentication;

import at.draverel.toolkit.http.RequestUser;

public class PlainAuthenticator implements Authenticator
{

    private String username;
    private String password;
    private Role role;

    public PlainAuthenticator(String username, String password, Role role) throws NullPointerException
    {
        checkNotNull(username);
        checkNotNull(password);
        checkNotNull(role);
        this.username = username;
        this.password = password;
        this.role = role;
    }

    /**
     * The stored values are never null, so a null argument simply fails equals; both strings must
     * match exactly, else UserId.NONE is returned.
     */
    @Override
    public UserId authorize(String username, String password)
    {
        if (this.username.equals(username) && this.password.equals(password)) return new RequestUser(role, username);
        return UserId.NONE;
    }

    private void checkNotNull(Object object) throws NullPointerException
    {
        if(object == null)
        {
            throw new NullPointerException();
        }
    }
}

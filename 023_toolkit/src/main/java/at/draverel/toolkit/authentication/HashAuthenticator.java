/*
 * Authenticates by fetching the stored password for a username from a provider and verifying the
 * given password against it; a match yields a request user carrying the single role set at
 * construction.
 */
package at.draverel.toolkit.authentication;

import at.draverel.toolkit.http.RequestUser;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.security.Password;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class HashAuthenticator implements Authenticator
{

    static ESLLogger logger = ESLLogger.getLogger(HashAuthenticator.class);

    private PasswordProvider passwordProvider;
    private Role role;


    /**
     * Both arguments are required, so a null fails here at once instead of later, when authorize
     * first runs.
     */
    public HashAuthenticator(PasswordProvider passwordProvider, Role role) throws NullPointerException
    {
        checkNotNull(passwordProvider);
        checkNotNull(role);
        this.passwordProvider = passwordProvider;
        this.role = role;
    }

    /**
     * Each failure path ends at UserId.NONE rather than null: an unknown user, a wrong password,
     * or a logged encoding or algorithm error.
     */
    @Override
    public UserId authorize(String username, String password)
    {
        Password passwordForUser = passwordProvider.getPassword(username);
        if (passwordForUser != null)
        {
            try
            {
                if(passwordForUser.verify(password))
                {
                    return new RequestUser(role, username);
                }
            }
            catch (UnsupportedEncodingException exc)
            {
                logger.logException(exc);
            }
            catch (NoSuchAlgorithmException exc)
            {
                logger.logException(exc);
            }
        }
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

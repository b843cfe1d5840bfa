/*
 * Adapts a principal and an authenticated user id to Jersey's security context, deriving the role
 * test, the secure flag and the scheme from those two values.
 */
package at.draverel.esl.jersey.security;

import at.draverel.toolkit.authentication.UserId;

import java.security.Principal;

import javax.ws.rs.core.SecurityContext;

import org.apache.http.auth.BasicUserPrincipal;

public class JerseySecurityContext implements SecurityContext
{
    private final UserId userId;
    private final Principal principal;

    public JerseySecurityContext(final Principal principal, final UserId userId)
    {
        this.principal = principal;
        this.userId = userId;
    }

    @Override
    public Principal getUserPrincipal()
    {
        return principal;
    }

    @Override
    public boolean isUserInRole(final String roleString)
    {
        // An exact, case-sensitive comparison between the role's string form and roleString.
        return userId.getRole().toString().equals(roleString);
    }

    @Override
    public boolean isSecure()
    {
        // Reports the user id's authorization flag.
        return userId.isAuthorized();
    }

    @Override
    public String getAuthenticationScheme()
    {
    	// The scheme follows the principal's class: a Basic principal gives BASIC, a
    	// TokenPrincipal gives TOKEN, and any other principal gives null.
    	if( principal instanceof BasicUserPrincipal ) {
    		return SecurityContext.BASIC_AUTH;
    	}
    	else if( principal instanceof TokenPrincipal ){
    		return "TOKEN";
    	}
    	return null;
    }
    
    public UserId getUserId()
    {
        return userId;
    }
}

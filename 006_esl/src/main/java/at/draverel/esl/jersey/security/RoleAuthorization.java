/*
 * Contract for deciding whether a role may perform a request; ApiSecurityManager calls it after
 * authentication has succeeded.
 */
package at.draverel.esl.jersey.security;

import at.draverel.toolkit.authentication.Role;

import com.sun.jersey.spi.container.ContainerRequest;

public interface RoleAuthorization
{
    public boolean isRoleAuthorized(Role role, ContainerRequest request);
}

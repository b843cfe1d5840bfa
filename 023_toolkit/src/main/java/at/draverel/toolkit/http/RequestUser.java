/*
 * UserId for one request, holding a role and a username; isAuthorized defers to the role.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;

public class RequestUser implements UserId {

    private final Role role;
    private final String username;

    public RequestUser(Role role) {
        // A user known only by role gets the empty string as username.
        this(role, "");
    }

    public RequestUser(Role role, String username) {
        this.role = role;
        this.username = username;
    }

    @Override
    public Long getId() {
        // This user has no numeric id, so callers get null.
        return null;
    }

    @Override
    public Role getRole() {
        return role;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public boolean isAuthorized() {
        return role.isAuthorized();
    }
}

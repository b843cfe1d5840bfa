/*
 * Supplies the password the HTTP authenticator checks against: only the user admin has one, read
 * from the system attributes on every call, so a changed password applies at once.
 */
package at.draverel.esl.accesspoint.http;

import at.draverel.esl.admin.platform.AccessPointSystemAttributes;
import at.draverel.toolkit.authentication.PasswordProvider;
import at.draverel.toolkit.security.Password;

public class AccessPointPasswordProvider implements PasswordProvider {

    private AccessPointSystemAttributes systemAttributes;

    public AccessPointPasswordProvider( AccessPointSystemAttributes systemAttributes ){
        this.systemAttributes = systemAttributes;
    }

    public Password getPassword( String username ) {
        // Currently only the admin is allowed to access webservices
        if (username == null) {
            return null;
        }
        if (username.equals("admin")) {
            return systemAttributes.getPassword();
        }
        return null;
    }
}

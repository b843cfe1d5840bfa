/*
 * Tests LinuxPWAuthAuthenticator: authorizing user "unknown" must yield a role other than
 * Role.NONE. Two tests skipped by @Ignore call isInGroup for www-data, expecting true for group
 * www-data and false for perl.
 */
package at.draverel.toolkit.os.linux;

import at.draverel.toolkit.authentication.Role;

import java.io.IOException;

import org.junit.Assert;
import org.junit.Ignore;
import org.junit.Test;

public class LinuxPWAuthAuthenticatorTest {

    @Test
    public void testAuthorize() {
        LinuxPWAuthAuthenticator authenticator = new LinuxPWAuthAuthenticator();
        // Enum constants are single instances, so != compares the roles by identity.
        Assert.assertTrue(Role.NONE != authenticator.authorize("unknown", "ich").getRole());
    }

    @Ignore
    @Test
    public void testGroup() throws IOException, InterruptedException {
        LinuxPWAuthAuthenticator authAuthenticator = new LinuxPWAuthAuthenticator();
        Assert.assertTrue(authAuthenticator.isInGroup("www-data", "www-data"));
    }

    @Ignore
    @Test
    public void testGroup2() throws IOException, InterruptedException {
        LinuxPWAuthAuthenticator authAuthenticator = new LinuxPWAuthAuthenticator();
        Assert.assertFalse(authAuthenticator.isInGroup("www-data", "perl"));
    }

}

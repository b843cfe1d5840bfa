package at.draverel.toolkit.lancom;

/**
 * User name and password for the SSH login on a LANCOM access point.
 */
public class SshCredentials {

    private final String user;
    private final String password;

    public SshCredentials(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}

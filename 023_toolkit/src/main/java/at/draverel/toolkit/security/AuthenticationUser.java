/*
 * Pairs a username with a stored Password. The constructor parses the salted hash string through
 * Password, so a malformed hash throws IllegalArgumentException at construction. verify passes a
 * plain-text password to Password for checking.
 */
package at.draverel.toolkit.security;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class AuthenticationUser {

    private String username;
    private Password password;

    public AuthenticationUser(String username, String saltedHash) {
        this.username = username;
        this.password = new Password(saltedHash);
    }

    public String getUsername() {
        return username;
    }

    public Password getPassword() {
        return password;
    }

    public boolean verify(String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return this.password.verify(password);
    }
}

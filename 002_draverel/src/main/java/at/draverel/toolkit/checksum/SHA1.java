/*
 * Binds the shared checksum logic to the platform's SHA-1 digest; construction fails when no
 * provider offers that algorithm.
 */
package at.draverel.toolkit.checksum;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 extends AbstractDigest {
    
    public SHA1() throws NoSuchAlgorithmException{
        super(MessageDigest.getInstance("SHA-1"));
    }
}

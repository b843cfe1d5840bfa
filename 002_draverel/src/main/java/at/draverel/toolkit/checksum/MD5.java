/*
 * Binds the shared checksum logic to the platform's MD5 digest; construction fails when no
 * provider offers it.
 */
package at.draverel.toolkit.checksum;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 extends AbstractDigest {

    public MD5() throws NoSuchAlgorithmException{
        super(MessageDigest.getInstance("MD5"));
    }
}

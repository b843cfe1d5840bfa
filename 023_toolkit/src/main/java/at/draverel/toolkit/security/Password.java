/*
 * Stores and checks passwords in the salted SHA format: "{SSHA}" followed by the Base64 of the
 * 20-byte SHA-1 digest of the password bytes and salt, with the salt appended after the digest.
 * createFromPlainPassword draws an 8-byte random salt and builds such a string. verify decodes the
 * stored value, splits it at byte 20 into digest and salt, recomputes the digest over the
 * candidate password and that salt, and compares the two.
 */
package at.draverel.toolkit.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import org.apache.commons.codec.binary.Base64;

public class Password {

    private static final String SSHA = "{SSHA}";
    private static final int DEFAULT_SALT_SIZE = 8;
    private static Random random = new SecureRandom();

    private String saltedHash;

    public Password(String saltedHash) throws IllegalArgumentException {
        if (!saltedHash.startsWith(SSHA)) {
            throw new IllegalArgumentException("Hash not prefixed by "
                    + SSHA
                    + "; is it really a salted hash?");
        }
        // A generated value has 20 + 8 = 28 bytes, which Base64 turns into 40 characters, so it is
        // 46 characters with the prefix and passes this check.
        if (saltedHash.length() <= 26) {
            throw new IllegalArgumentException("Hash is too short; we found no salt!");
        }
        this.saltedHash = saltedHash;
    }

    public static Password createFromPlainPassword(String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        String saltedHash = Password.getSaltedPassword(password);
        return new Password(saltedHash);
    }

    public String getSaltedHash() {
        return saltedHash;
    }

    public byte[] getPasswordHash() throws IllegalArgumentException, UnsupportedEncodingException {
        // The first 20 bytes are the SHA-1 digest; a decoded value shorter than that makes the
        // copy throw ArrayIndexOutOfBoundsException.
        byte[] digest = getChallenge();
        byte[] hash = new byte[20];
        for (int i = 0; i < 20; i++) {
            hash[i] = digest[i];
        }
        return hash;
    }

    public byte[] getSalt() throws IllegalArgumentException, UnsupportedEncodingException {
        byte[] digest = getChallenge();
        // Everything after byte 20 is the salt, which is 8 bytes for values built by this class.
        byte[] salt = new byte[digest.length - 20];
        for (int i = 20; i < digest.length; i++) {
            salt[i - 20] = digest[i];
        }
        return salt;
    }

    public boolean verify(String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] passwordHash = this.getPasswordHash();
        byte[] salt = this.getSalt();

        // Updating with the password and then digesting the salt hashes password followed by salt,
        // the same order used when creating. getBytes() uses the platform default charset in both
        // places, so non-ASCII passwords verify only under the same default.
        MessageDigest digest = MessageDigest.getInstance("SHA");
        digest.update(password.getBytes());
        byte[] hash = digest.digest(salt);
        // MessageDigest.isEqual compares the full arrays, so the lengths must match too.
        return MessageDigest.isEqual(passwordHash, hash);
    }


    private byte[] getChallenge() throws UnsupportedEncodingException {
        // Strips the "{SSHA}" prefix and Base64-decodes the rest; this runs again on every call,
        // so verify decodes twice.
        return Base64.decodeBase64(saltedHash.substring(SSHA.length()).getBytes("UTF-8"));
    }

    private static String getSaltedPassword(String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // The salt comes from the shared SecureRandom instance.
        byte[] salt = new byte[DEFAULT_SALT_SIZE];
        Password.random.nextBytes(salt);
        return Password.getSaltedPassword(password, salt);
    }

    private static String getSaltedPassword(String password, byte[] salt) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA");
        digest.update(password.getBytes());
        byte[] hash = digest.digest(salt);
        // Layout is digest first, then salt: 20 + 8 = 28 bytes for a default salt.
        byte[] all = new byte[hash.length + salt.length];
        for (int i = 0; i < hash.length; i++) {
            all[i] = hash[i];
        }
        for (int i = 0; i < salt.length; i++) {
            all[hash.length + i] = salt[i];
        }
        byte[] base64 = Base64.encodeBase64(all);
        // Base64 output is ASCII, so decoding it as "UTF8" gives the same characters.
        return SSHA+new String(base64, "UTF8");
    }
}

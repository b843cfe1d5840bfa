/*
 * Holds a password as an {SSHA} string: the base64 of a SHA digest over the password bytes, with
 * the salt appended after the 20-byte digest. createFromPlainPassword builds one with an 8-byte
 * random salt. verify decodes the stored string, splits it at byte 20 and recomputes the digest
 * with the same salt.
 */
package at.draverel.toolkit.security;

import com.google.common.base.Charsets;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import org.apache.commons.codec.binary.Base64;

public class Password
{

    private static final String SSHA = "{SSHA}";

    private static final int DEFAULT_SALT_SIZE = 8;

	/**
	 * Source of the random salts.
	 */
	private static Random random = new SecureRandom();

	private String saltedHash;

	public Password(String saltedHash) throws IllegalArgumentException
    {
        if (!saltedHash.startsWith(SSHA))
            throw new IllegalArgumentException("Hash not prefixed by " + SSHA + "; is it really a salted hash?");
		// Strings of 26 characters or fewer are refused, so at least 21 characters must follow the
		// six-character prefix.
		if (saltedHash.length() <= 26)
            throw new IllegalArgumentException("Hash is too short; we found no salt!");

		this.saltedHash = saltedHash;
	}

	public static Password createFromPlainPassword(String password) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
		String saltedHash = getSaltedPassword(password);
		return new Password(saltedHash);
	}

	/**
	 * @return the saltedHash
	 */
	public String getSaltedHash()
	{
		return saltedHash;
	}

	public byte[] getPasswordHash() throws IllegalArgumentException, UnsupportedEncodingException
    {
		byte[] challenge = getChallenge();
		byte[] passwordHash = new byte[20];
        // Assumes the decoded value holds at least 20 bytes, the length of the SHA digest.
        System.arraycopy(challenge, 0, passwordHash, 0, 20);
		return passwordHash;
	}

	public byte[] getSalt() throws IllegalArgumentException, UnsupportedEncodingException
    {
		byte[] challenge = getChallenge();
		byte[] salt = new byte[challenge.length - 20];
        System.arraycopy(challenge, 20, salt, 0, challenge.length - 20);
		return salt;
	}

	public boolean verify(String password) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
		byte[] pwdBytes = getPasswordHash();
		byte[] saltBytes = getSalt();

		// Calling update and then digest(saltBytes) hashes the password bytes followed by the
		// salt, matching getSaltedPassword. getBytes uses the platform default charset, so both
		// sides need the same charset for the hashes to agree.
		MessageDigest sha = MessageDigest.getInstance("SHA");
		sha.update(password.getBytes());
		final byte[] pwHash = sha.digest(saltBytes);

		// Returns false when the lengths differ or any byte differs.
		return MessageDigest.isEqual(pwdBytes, pwHash);
	}

	private byte[] getChallenge() throws UnsupportedEncodingException
    {
		return Base64.decodeBase64(saltedHash.substring(SSHA.length()).getBytes(Charsets.UTF_8));
	}

	/**
	 * Returns "{SSHA} + the SHA Hash of a given String and a RandomByte[] with the Salt next to it (all base64 encoded)"
	 */
	private static String getSaltedPassword(String password) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
		byte[] salt = new byte[DEFAULT_SALT_SIZE];
		random.nextBytes(salt);
		return getSaltedPassword(password, salt);
	}

	/**
	 * Returns "{SSHA} + the SHA Hash of a given String and a Salt next to it (all base64 encoded)"
	 */
	private static String getSaltedPassword(String password, byte[] salt) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
		MessageDigest sha = MessageDigest.getInstance("SHA");
		sha.update(password.getBytes());
		final byte[] pwhash = sha.digest(salt);
		// With the default 8-byte salt this is 28 bytes, which base64 encodes to 40 characters, so
		// the full string is 46 characters long.
		final byte[] hashAndSalt = new byte[pwhash.length + salt.length];

		for (int i = 0; i < pwhash.length; i++)
			hashAndSalt[i] = pwhash[i];
		for (int i = 0; i < salt.length; i++)
			hashAndSalt[pwhash.length + i] = salt[i];

		byte[] encoded = Base64.encodeBase64(hashAndSalt);

		return SSHA + new String(encoded, Charsets.UTF_8);
	}

}

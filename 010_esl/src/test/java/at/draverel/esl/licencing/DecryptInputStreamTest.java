/*
 * Checks that DecryptInputStream accepts a session-key header of 128 and rejects headers of 127
 * and 129 with InvalidKeyException. Each test turns a Base64 fixture into a byte stream and builds
 * the decrypting stream with an RSA public key parsed from PEM text. It then closes the stream
 * without reading any payload, so only the constructor's header and unwrap steps run.
 */
package at.draverel.esl.licencing;

import at.draverel.toolkit.xml.SerializeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.NoSuchPaddingException;

import org.apache.commons.io.input.ReaderInputStream;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMReader;
import org.junit.Before;
import org.junit.Test;

public class DecryptInputStreamTest {
	/**
	 * Parsed in setup before each test; the stream unwraps the session key with this public key.
	 */
	private static final String PUBLIC_KEY          = "-----BEGIN PUBLIC KEY-----\n" +
													  "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCzXJvCGZAGJiGhwz/WfeEg47HR\n" +
													  "5cWrIHT6JRt6v5om/U9w5jFCKTeFi5GrHT3qOZOjHffiTIYWWi1cK2SFkSbvCTwi\n" +
													  "/VdDDwdP3e0Pb1WH6BOaa5ODxm/L8bls2M1JfIVgZiQjlvIIvuXIGOmpIYym9Hr2\n" +
													  "zOVRKyA0VUkacZUmIQIDAQAB\n" +
													  "-----END PUBLIC KEY-----";
	
	/**
	 * The three fixtures share the same tail and differ only in their opening characters, which
	 * encode the stream's four-byte length header.
	 */
	private static final String VALID_SESSION_KEY_LENGTH_128 = "AAAAgJVgxQ+7+H5CgXXvv8LdiTvYS84VHCo290nZP/WsW3cGnNJhEnrkamX6aSFo2f4NJkI0ZqafHKh1EcAs2uEfT/5bQ+RcJR3jlXRfQprEWHC/Srn7dfv5qwe5E1FOOID5EF+JZul2ESie41Kct1xn+erkjs/5bEWUfaGOsqE+bY5j34LB7aQzxlvtRJf3hqZJwyxxwCfN8c/ybY2jMIzUg+Q=";
	private static final String INVALID_SESSION_KEY_LENGTH_129 = "AAAAgQVgxQ+7+H5CgXXvv8LdiTvYS84VHCo290nZP/WsW3cGnNJhEnrkamX6aSFo2f4NJkI0ZqafHKh1EcAs2uEfT/5bQ+RcJR3jlXRfQprEWHC/Srn7dfv5qwe5E1FOOID5EF+JZul2ESie41Kct1xn+erkjs/5bEWUfaGOsqE+bY5j34LB7aQzxlvtRJf3hqZJwyxxwCfN8c/ybY2jMIzUg+Q=";
	private static final String INVALID_SESSION_KEY_LENGTH_127 = "AAAAfwVgxQ+7+H5CgXXvv8LdiTvYS84VHCo290nZP/WsW3cGnNJhEnrkamX6aSFo2f4NJkI0ZqafHKh1EcAs2uEfT/5bQ+RcJR3jlXRfQprEWHC/Srn7dfv5qwe5E1FOOID5EF+JZul2ESie41Kct1xn+erkjs/5bEWUfaGOsqE+bY5j34LB7aQzxlvtRJf3hqZJwyxxwCfN8c/ybY2jMIzUg+Q=";
	
	private Key publicKey;
	
	@Before
	public void setup() throws IOException {
		// Registering the Bouncy Castle provider again before each test is harmless, because
		// addProvider returns -1 and changes nothing when the provider is already installed.
		Security.addProvider(new BouncyCastleProvider());
		
		PEMReader keyReader = new PEMReader(new StringReader(PUBLIC_KEY));
		try {
			// The cast throws ClassCastException if the PEM text holds a key of another kind.
			publicKey =  (RSAPublicKey) keyReader.readObject();
		} finally {
			keyReader.close();
		}
	}
	
	@Test
	public void testDecryptStreamInitializationWithKeyOfSize128() throws SerializeException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IOException {
		// ReaderInputStream encodes the Base64 text with the default charset, and ASCII-only text
		// gives the same bytes under common charsets.
		InputStream inputStream = new ReaderInputStream(new StringReader(VALID_SESSION_KEY_LENGTH_128));
		// Passing means both the length check and the RSA unwrap succeed; no ciphertext is read.
		DecryptInputStream decryptInputStream = new DecryptInputStream(inputStream, publicKey);
		decryptInputStream.close();
	}
	
	/**
	 * The expected exception comes from the length check, before any RSA unwrap is attempted.
	 */
	@Test(expected = InvalidKeyException.class)
	public void testDecryptStreamInitializationWithKeyOfSize129() throws SerializeException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IOException {
		InputStream inputStream = new ReaderInputStream(new StringReader(INVALID_SESSION_KEY_LENGTH_129));
		DecryptInputStream decryptInputStream = new DecryptInputStream(inputStream, publicKey);
		decryptInputStream.close();
	}

	/**
	 * A header one below the required size is rejected the same way as one above it.
	 */
	@Test(expected = InvalidKeyException.class)
	public void testDecryptStreamInitializationWithKeyOfSize127() throws SerializeException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IOException {
		InputStream inputStream = new ReaderInputStream(new StringReader(INVALID_SESSION_KEY_LENGTH_127));
		DecryptInputStream decryptInputStream = new DecryptInputStream(inputStream, publicKey);
		decryptInputStream.close();
	}
	
}

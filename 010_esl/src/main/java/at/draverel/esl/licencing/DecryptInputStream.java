/*
 * Decrypts a Base64 stream laid out as a four-byte length, an RSA-wrapped AES session key of that
 * length, and then AES ciphertext. The constructor reads the header and the key at once, so a bad
 * header fails during construction. The rest is decrypted only as bytes are read.
 */
package at.draverel.esl.licencing;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64InputStream;

public class DecryptInputStream extends InputStream {

	private static final int WRAPPED_AES_KEY_SIZE = 128;
	
	private final InputStream inputStream;
	
	public DecryptInputStream(InputStream inputStream, Key rsaKey) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IOException {
		InputStream base64stream = new Base64InputStream(inputStream);
		Key sessionKey = readSessionKey(base64stream, rsaKey);

		// Plain "AES" uses the provider's default mode and padding, which the data's producer must
		// match.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, sessionKey);
		this.inputStream = new CipherInputStream(base64stream, cipher);	
	}

	private Key readSessionKey(InputStream inputStream, Key rsaKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		DataInputStream dataStream = new DataInputStream(inputStream);
		
		// readInt takes four big-endian bytes; a stream that ends earlier throws EOFException.
		int length = dataStream.readInt();
		// RSA output is as long as the modulus, so only a 1024-bit RSA key produces a wrapped key
		// of exactly 128 bytes.
		if (length != WRAPPED_AES_KEY_SIZE) {
			throw new InvalidKeyException("Licence session key has invalid length");
		}
		
		byte[] wrappedKey = new byte[length];
		dataStream.readFully(wrappedKey, 0, length);

		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.UNWRAP_MODE, rsaKey);

		return cipher.unwrap(wrappedKey, "AES", Cipher.SECRET_KEY);				
	}

	@Override
	public int read() throws IOException {
		// Only the single-byte read is overridden, so bulk reads go through InputStream's default
		// loop over this method.
		return inputStream.read();
	}
	
	@Override
	public void close() throws IOException {
		inputStream.close();
	}
}

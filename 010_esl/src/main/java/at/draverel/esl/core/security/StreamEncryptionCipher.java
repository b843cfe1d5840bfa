/*
 * Wraps one AES cipher in CBC mode without padding. The cipher is set up once from a key, an IV
 * and a direction, then fed data in pieces that end with a final call. Checked crypto exceptions
 * surface as RuntimeException.
 */
package at.draverel.esl.core.security;

import at.draverel.toolkit.log.ESLLogger;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StreamEncryptionCipher {
	static ESLLogger logger = ESLLogger.getLogger(StreamEncryptionCipher.class);
	
	/**
	 * Maps each direction to the matching javax.crypto.Cipher mode constant passed to init.
	 */
	public enum CipherMode {
		ENCRYPT_MODE {
			@Override
			public int getOpMode() {
				return Cipher.ENCRYPT_MODE;
			}
		},
		DECRYPT_MODE {
			@Override
			public int getOpMode() {
				return Cipher.DECRYPT_MODE;
			}
		};

		protected abstract int getOpMode();
	};

	private final Cipher cipher;

	public StreamEncryptionCipher(Key key, InitializationVector iv, CipherMode cipherMode) {
		try {
			SecretKeySpec secretKeySpec = new SecretKeySpec(key.toBytes(), "AES");
			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.toBytes());
			// With NoPadding, all the data given up to and including the final call must total a
			// multiple of 16 bytes, or doFinal throws IllegalBlockSizeException.
			cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(cipherMode.getOpMode(), secretKeySpec, ivParameterSpec);
		} catch (GeneralSecurityException exc) {
			throw new RuntimeException(exc);
		}
	}

	public byte[] update(byte data[], boolean isFinal) {
		try {
			byte[] result;
			if (isFinal) {
				// doFinal returns any buffered output and leaves the cipher initialised with the
				// same key and IV for another run.
				result = cipher.doFinal(data);
			} else {
				result = cipher.update(data);
			}
			logger.warn("dataLength=%d, cypheredDataLength=%d", data.length, result.length);
			return result;
		} catch (GeneralSecurityException exc) {
			throw new RuntimeException(exc);
		}

	}

}

/*
 * Wraps a javax.crypto AES cipher in CBC mode without padding, set up once for encryption or
 * decryption with a key and IV. Callers feed data through update in order, and checked crypto
 * failures surface as unchecked RuntimeExceptions.
 */
package at.draverel.esl.core.security;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StreamEncryptionCipher {

    private final Cipher cipher;

    public static enum CipherMode {

        ENCRYPT_MODE(Cipher.ENCRYPT_MODE),
        DECRYPT_MODE(Cipher.DECRYPT_MODE);

        CipherMode(int opMode) {
            this.opMode = opMode;
        }

        private final int opMode;

        protected int getOpMode() {
            return this.opMode;
        }

    }

    public StreamEncryptionCipher(Key key, InitializationVector iv, CipherMode cipherMode) {

        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.toBytes(), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.toBytes());

            // NoPadding means the total data passed up to the final call must be a whole number of
            // 16-byte blocks, otherwise doFinal fails.
            this.cipher = Cipher.getInstance("AES/CBC/NoPadding");
            this.cipher.init(cipherMode.getOpMode(), secretKeySpec, ivParameterSpec);
        } catch (GeneralSecurityException exc) {
            throw new RuntimeException(exc);
        }

    }

    public byte[] update(byte[] data, boolean isFinal) {

        try {
            // Non-final calls continue the CBC chain; doFinal finishes it and resets the cipher to
            // its initial key and IV state.
            return isFinal ? this.cipher.doFinal(data) : this.cipher.update(data);
        } catch (GeneralSecurityException exc) {
            throw new RuntimeException();
        }

    }

}

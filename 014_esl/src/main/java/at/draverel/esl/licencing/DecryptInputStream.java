/*
 * Decrypts Base64 text whose payload is a length-prefixed, RSA-wrapped AES session key followed by
 * AES ciphertext. The constructor decodes the Base64, reads and unwraps the session key with the
 * given key, and wraps the rest of the stream in a CipherInputStream. All later reads and close go
 * to that stream.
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

public class DecryptInputStream extends InputStream
{

    private final InputStream inputStream;

    public DecryptInputStream( InputStream input, Key sk )
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IOException
    {

        InputStream dec = new Base64InputStream(input);

        Key aesKey = readSessionKey(dec, sk);

        // Plain "AES" uses the provider's default mode and padding, which the encrypting side must
        // match.
        Cipher aesCipher = Cipher.getInstance("AES");
        aesCipher.init(Cipher.DECRYPT_MODE, aesKey);

        inputStream = new CipherInputStream(dec, aesCipher);


    }

    private Key readSessionKey( InputStream input, Key sk )
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException
    {
        DataInputStream dis = new DataInputStream(input);
        // A 4-byte big-endian length precedes the wrapped key bytes.
        int keyLength = dis.readInt();
        byte[] keyBytes = new byte[keyLength];
        dis.read(keyBytes, 0, keyLength);

        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.UNWRAP_MODE, sk);

        return cipher.unwrap(keyBytes, "AES", Cipher.SECRET_KEY);
    }


    @Override
    public int read() throws IOException
    {
        // Only the single-byte read is overridden, so bulk reads go through InputStream's
        // byte-by-byte loop.
        return inputStream.read();

    }

    @Override
    public void close() throws IOException
    {
        inputStream.close();
    }
}

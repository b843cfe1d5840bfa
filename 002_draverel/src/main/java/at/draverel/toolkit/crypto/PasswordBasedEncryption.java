/*
 * Encrypts and decrypts streams or files with AES in CBC mode, using a key derived from a password
 * by PBKDF2 with HMAC-SHA1. Encryption draws a fresh random salt, derives the key, lets the cipher
 * pick the IV, and writes the salt, the IV and then the cipher text. Decryption reads the two
 * 16-byte headers back in the same order, derives the same key and reverses the process. Both
 * directions end in doCrypto, which streams data through the one Cipher held by the instance, so
 * an instance should run one operation at a time.
 */
package at.draverel.toolkit.crypto;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PasswordBasedEncryption {

    static ESLLogger logger = ESLLogger.getLogger(PasswordBasedEncryption.class);

    /**
     * Decryption must use the same length, 16 bytes here, or it derives a different key.
     */
    private static final int AES_KEY_SIZE = 128;
    /**
     * Changing the iteration count makes data encrypted earlier undecryptable with the same
     * password.
     */
    private static final int PASSWORD_ITERATIONS = 65536;
    private static final int SALT_SIZE = 16;
    private static final int FILESTREAM_BUFFER_SIZE = 8192;

    private SecretKeyFactory secretKeyFactory;
    private Cipher cipher;

    /**
     * Any failure to find an algorithm is wrapped in InitializationException, so a constructed
     * instance has both the key factory and the cipher.
     */
    public PasswordBasedEncryption() throws InitializationException {
        try {
            secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (Exception exception) {
            throw new InitializationException(exception);
        }
    }

    /**
     * Failure to open either file is logged, not thrown, and the stream overload swallows its own
     * errors, so callers get no signal that encryption failed.
     */
    public void encrypt(File inputFile, File outputFile, String password) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(inputFile);
            outputStream = new FileOutputStream(outputFile);
            encrypt(inputStream, outputStream, password);
        } catch (FileNotFoundException exception) {
            logger.error("Could not encrypt file (%s): %s", inputFile.getName(), exception.getMessage());
            logger.logExceptionIfDebugEnabled(exception);
        } finally {
            StreamUtils.close(outputStream);
            StreamUtils.close(inputStream);
        }
    }

    /**
     * Neither stream is closed here. Any exception is logged and swallowed, and the output may
     * then be partly written.
     */
    public void encrypt(InputStream inputStream, OutputStream outputStream, String password) {
        try {
            byte[] salt = new byte[SALT_SIZE];
            (new SecureRandom()).nextBytes(salt);

            // Password to key, then the key to SecretKey (part of JCE)
            KeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, PASSWORD_ITERATIONS, AES_KEY_SIZE);
            SecretKey secretKeySpec = new SecretKeySpec(secretKeyFactory.generateSecret(keySpec).getEncoded(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            // No IV was passed to init, so the cipher generates one. It is read back so it can be
            // stored, because decryption needs the same IV.
            byte[] iv = cipher.getParameters().getParameterSpec(IvParameterSpec.class).getIV();
            outputStream.write(salt); // Write the salt at the beginning of the stream
            outputStream.write(iv); // Write the IV as well
            doCrypto(inputStream, outputStream);
        } catch (Exception exception) {
            logger.error("Could not encrypt file: %s", exception.getMessage());
            logger.logExceptionIfDebugEnabled(exception);
        }
    }

    /**
     * Returns false when the file could not be decrypted, e.g. with a wrong password or a damaged
     * file; the output file then holds no usable plain text.
     */
    public boolean decrypt(File inputFile, File outputFile, String password) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(inputFile);
            outputStream = new FileOutputStream(outputFile);
            return decrypt(inputStream, outputStream, password);
        } catch (FileNotFoundException exception) {
            logger.error("Could not decrypt file (%s): %s", inputFile.getName(), exception.getMessage());
            logger.logExceptionIfDebugEnabled(exception);
            return false;
        } finally {
            StreamUtils.close(outputStream);
            StreamUtils.close(inputStream);
        }
    }

    /**
     * Expects the layout that encrypt writes. readFully throws if the stream ends before a header
     * is complete, and the method then returns false.
     */
    public boolean decrypt(InputStream inputStream, OutputStream outputStream, String password) {
        try {
            byte[] salt = new byte[SALT_SIZE];
            new DataInputStream(inputStream).readFully(salt, 0, SALT_SIZE); // Read the salt from the front of the stream
            // 16 is the AES block size, which is the IV length CBC uses.
            byte[] iv = new byte[16];
            new DataInputStream(inputStream).readFully(iv, 0, 16); // Read the IV from the stream

            KeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, PASSWORD_ITERATIONS, AES_KEY_SIZE);
            SecretKey secretKeySpec = new SecretKeySpec(secretKeyFactory.generateSecret(keySpec).getEncoded(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
            // Plain text may already have been written before doFinal rejects the padding.
            doCrypto(inputStream, outputStream);
            return true;
        } catch (Exception exception) {
            logger.error("Could not decrypt file: %s", exception.getMessage());
            logger.logExceptionIfDebugEnabled(exception);
            return false;
        }
    }

    private void doCrypto(InputStream inputStream, OutputStream outputStream) throws IOException, IllegalBlockSizeException, BadPaddingException {
        byte[] input = new byte[FILESTREAM_BUFFER_SIZE];
        int bytesRead;
        while ((bytesRead = inputStream.read(input)) != -1) {
            // update can hold back bytes until a full 16-byte block is available, so it may return
            // null or an empty array for small reads.
            byte[] output = cipher.update(input, 0, bytesRead);
            if (output != null) outputStream.write(output);
        }
        // doFinal pads the data when encrypting, or checks and strips the padding when decrypting.
        // With a wrong key, decryption usually fails here with BadPaddingException.
        byte[] output = cipher.doFinal();
        if (output != null) outputStream.write(output);
        outputStream.flush();
    }

}

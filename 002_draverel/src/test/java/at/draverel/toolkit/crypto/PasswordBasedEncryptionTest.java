/*
 * Tests that decrypt reports damage through its boolean result. Text encrypted with a password is
 * cut short by one byte; decrypting it must return false, while decrypting the intact bytes with
 * the same password returns true.
 */
package at.draverel.toolkit.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

/**
 * Decryption tells its caller whether it worked.
 */
public class PasswordBasedEncryptionTest {

    @Test
    public void aDamagedFileIsReportedAsNotDecrypted() throws Exception {
        PasswordBasedEncryption encryption = new PasswordBasedEncryption();
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        encryption.encrypt(new ByteArrayInputStream("configuration".getBytes(StandardCharsets.UTF_8)), encrypted, "secret");
        // Dropping only the last byte keeps the header and most of the ciphertext, so the failure
        // has to be found at the end of the stream, not at its start.
        byte[] damaged = Arrays.copyOf(encrypted.toByteArray(), encrypted.size() - 1);

        Assert.assertFalse(encryption.decrypt(new ByteArrayInputStream(damaged), new ByteArrayOutputStream(), "secret"));
        // The intact copy checks that the false above comes from the damage and not from the
        // password or the setup.
        Assert.assertTrue(encryption.decrypt(new ByteArrayInputStream(encrypted.toByteArray()), new ByteArrayOutputStream(), "secret"));
    }
}

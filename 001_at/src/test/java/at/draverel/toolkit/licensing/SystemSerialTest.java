/*
 * Checks SystemSerial against fixed values. verifyChecksum must accept one known serial and reject
 * copies with a single letter's case flipped or the last character dropped. Serials built from
 * three six-byte hardware addresses must match exact expected strings.
 */
package at.draverel.toolkit.licensing;

import at.draverel.toolkit.InitializationException;

import org.junit.Assert;
import org.junit.Test;

public class SystemSerialTest {

    @Test
    public void verifyChecksum() {
        Assert.assertTrue(SystemSerial.verifyChecksum("2xoGGtHS64L8exp7hvtJA"));
        Assert.assertFalse(SystemSerial.verifyChecksum("2xoGGtHS64L8exp7hvtjA"));
        Assert.assertFalse(SystemSerial.verifyChecksum("2xoGGtHS64L8exp7hvtJa"));
        Assert.assertFalse(SystemSerial.verifyChecksum("2xoGGtHS64L8exp7hvtJ"));
    }

    @Test
    public void forHardwareAddress() throws InitializationException {
        SystemSerial steyr1 = new SystemSerial(new byte[] { 0x54, (byte) 0x9f, 0x35, 0x6, 0x1d,
            (byte) 0xB0 });
        Assert.assertEquals("2xCi9E51mwSTD6zhDk9Ho", steyr1.getSystemSerial());
        // This address differs from the first only in its last byte, yet the two expected serials
        // share just the leading "2x".
        SystemSerial steyr2 = new SystemSerial(new byte[] { 0x54, (byte) 0x9f, 0x35, 0x6, 0x1d,
            (byte) 0xB2 });
        Assert.assertEquals("2xn9MhYZXjrG5e3yeBuyN", steyr2.getSystemSerial());
        SystemSerial steyr3 = new SystemSerial(new byte[] { 0x00, (byte) 0xFF, 0x12, (byte) 0xaf,
            0x5b, 0x25 });
        Assert.assertEquals("2xqxQU1ec1bqAGPnDMfjr", steyr3.getSystemSerial());
    }

}

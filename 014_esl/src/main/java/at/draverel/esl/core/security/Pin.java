/*
 * A PIN of three bytes, read as a big-endian 24-bit number, derived from a PUK hash or parsed from
 * Base64, hex, a long or raw bytes. from128BitHexString keeps 16 bytes instead, and toLong, toHex
 * and Key.deriveFromKeyAndPin then use only the first three.
 */
package at.draverel.esl.core.security;

import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

public class Pin {

    private static final int PIN_LENGTH = 3;
    private static final int EXTENDED_PIN_LENGTH = 16;

    private final byte[] code;

    public static Pin fromPuk(Puk puk) {
        return new Pin(Arrays.copyOf(DigestUtils.sha256(puk.toBytes()), PIN_LENGTH));
    }

    public static Pin fromBase64(String pin) {
        return new Pin(Arrays.copyOf(new Base64(0).decode(pin), PIN_LENGTH));
    }

    public static Pin fromHexString(String pinString) {
        // Long.parseLong rejects values beyond the long range or non-hex characters with
        // NumberFormatException; fromLong then keeps only the low 24 bits.
        long pin = Long.parseLong(pinString, 16);
        return fromLong(pin);
    }

    public static Pin fromLong(long pin) {
        byte[] code = new byte[PIN_LENGTH];

        // Only the low 24 bits survive: 0x12345678 becomes bytes 34 56 78.
        code[2] = (byte) ((pin & 0x000000FFL) >> 0);
        code[1] = (byte) ((pin & 0x0000FF00L) >> 8);
        code[0] = (byte) ((pin & 0x00FF0000L) >> 16);

        return new Pin(code);
    }

    public static Pin from128BitHexString(String pinString) {
        return new Pin(Arrays.copyOf(getBytesFromHexString(pinString), EXTENDED_PIN_LENGTH));
    }

    private static byte[] getBytesFromHexString(String pin) {
        byte[] pinBytes = new byte[pin.length() / 2];

        for (int i = 0; i < pin.length(); i += 2) {
            pinBytes[i / 2] = (byte) ((Character.digit(pin.charAt(i), 16) << 4) + Character.digit(pin.charAt(i + 1), 16));
        }

        return pinBytes;
    }

    public static Pin fromBytes(byte[] bytes) {
        return new Pin(Arrays.copyOf(bytes, PIN_LENGTH));
    }

    private Pin(byte[] code) {
        this.code = code;
    }

    public String toBase64() {
        return new Base64(0).encodeToString(this.code);
    }

    public long toLong() {
        return ((code[2] & 0xFFL) << 0) | ((code[1] & 0xFFL) << 8) | ((code[0] & 0xFFL) << 16);
    }

    public String toHex() {
        // Zero-padded to eight hex digits, so bytes 34 56 78 print as "00345678".
        return String.format("%08x", this.toLong());
    }

    public byte[] toBytes() {
        return this.code;
    }

    @Override
    public String toString() {
        return this.toBase64();
    }

}

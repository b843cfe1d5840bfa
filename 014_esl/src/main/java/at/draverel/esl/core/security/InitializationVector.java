/*
 * Holds the 16 bytes used as a CBC initialization vector, built from a nonce or raw bytes and
 * shown as Base64.
 */
package at.draverel.esl.core.security;

import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;

public class InitializationVector {

    private static final int IV_LENGTH = 16;

    private final byte[] bytes;

    public static InitializationVector fromNonce(Nonce nonce) {
        return new InitializationVector(Arrays.copyOf(nonce.toBytes(), IV_LENGTH));
    }

    public static InitializationVector fromBytes(byte[] bytes) {
        // Arrays.copyOf cuts longer input to 16 bytes and pads shorter input with zero bytes, so
        // both factories give exactly 16.
        return new InitializationVector(Arrays.copyOf(bytes, IV_LENGTH));
    }

    private InitializationVector(byte[] bytes) {
        this.bytes = bytes;
    }

    public String toBase64() {
        return new Base64(0).encodeToString(this.bytes);
    }

    public byte[] toBytes() {
        return bytes;
    }

    @Override
    public String toString() {
        return this.toBase64();
    }

}

/*
 * A 16-byte nonce read as a signed big-endian integer, so it can be incremented, parsed from and
 * printed as hex, and turned into an initialization vector of the same 16 bytes.
 */
package at.draverel.esl.core.security;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Random;

import org.apache.commons.codec.binary.Base64;

public class Nonce {

    private static final int NONCE_LENGTH = 16;

    private final byte[] bytes;

    public static Nonce generate(Random random) {
        byte[] bytes = new byte[NONCE_LENGTH];
        random.nextBytes(bytes);
        return new Nonce(bytes);
    }

    public static Nonce deriveIncremented(Nonce nonce) {
        // The increment can wrap: 7F followed by fifteen FF bytes plus one needs 17 bytes, is cut
        // to 80 followed by zeros, and reads back as the most negative value.
        BigInteger incremented = nonce.toBigInteger().add(BigInteger.ONE);
        return new Nonce(toNonceBytes(incremented));
    }

    public static Nonce fromHexString(String hexString) {
        BigInteger nonceInteger = new BigInteger(hexString, 16);
        return new Nonce(toNonceBytes(nonceInteger));
    }

    private static byte[] toNonceBytes(BigInteger value) {
        byte[] raw = value.toByteArray();
        byte[] result = new byte[NONCE_LENGTH];
        // Negative values are padded with 0xFF and others with 0x00, keeping the two's-complement
        // value when raw is shorter than 16 bytes; longer raw arrays keep only their low 16 bytes.
        Arrays.fill(result, (byte) (value.signum() < 0 ? 0xFF : 0x00));
        int length = Math.min(raw.length, NONCE_LENGTH);
        System.arraycopy(raw, raw.length - length, result, NONCE_LENGTH - length, length);
        return result;
    }

    private Nonce(byte[] bytes) {
        this.bytes = bytes;
    }

    public String toBase64() {
        return new Base64(0).encodeToString(this.bytes);
    }

    public BigInteger toBigInteger() {
        return new BigInteger(this.bytes);
    }

    public InitializationVector toIv() {
        return InitializationVector.fromNonce(this);
    }

    public byte[] toBytes() {
        return bytes;
    }

    public String toHexString() {
        // Signed and without leading zeros, so bytes FF..FE print as "-2", which fromHexString
        // turns back into the same 16 bytes.
        return this.toBigInteger().toString(16);
    }

    @Override
    public String toString() {
        return toBase64();
    }

}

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
        byte[] incremented = nonce.toBigInteger().add(BigInteger.ONE).toByteArray();
        return new Nonce(Arrays.copyOfRange(incremented, Math.max(0, incremented.length - NONCE_LENGTH), incremented.length));
    }

    public static Nonce fromHexString(String hexString) {
        BigInteger nonceInteger = new BigInteger(hexString, 16);
        byte[] bytes = nonceInteger.toByteArray();
        return new Nonce(Arrays.copyOfRange(bytes, Math.max(0, bytes.length - NONCE_LENGTH), bytes.length));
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
        return this.toBigInteger().toString(16);
    }

    @Override
    public String toString() {
        return toBase64();
    }

}

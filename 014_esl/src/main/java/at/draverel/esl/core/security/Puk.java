/*
 * A 16-byte PUK, random, hashed from an address and a phrase, or parsed from Base64, hex or raw
 * bytes; each PUK derives and keeps its PIN when constructed.
 */
package at.draverel.esl.core.security;

import at.draverel.esl.wireless.Address;

import java.util.Arrays;
import java.util.Random;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class Puk {

    private static final int PUK_LENGTH = 16;

    private final byte[] code;
    private final Pin pin;

    public static Puk generate(Random random) {
        byte[] code = new byte[PUK_LENGTH];
        random.nextBytes(code);
        return new Puk(code);
    }

    public static Puk generateFromAddressAndPhrase(Address address, String phrase) {
        // The first 16 bytes of the SHA-256 digest of the address string followed by the phrase,
        // so equal inputs give equal PUKs.
        return new Puk(Arrays.copyOf(DigestUtils.sha256(address.toString() + phrase), PUK_LENGTH));
    }

    public static Puk fromBase64(String puk) {
        return new Puk(Arrays.copyOf(new Base64(0).decode(puk), PUK_LENGTH));
    }

    public static Puk fromBytes(byte[] bytes) {
        return new Puk(Arrays.copyOf(bytes, PUK_LENGTH));
    }

    public static Puk fromHexString(String pukString) {
        // Two hex digits per byte, then cut or zero-padded to 16 bytes; odd-length input throws
        // StringIndexOutOfBoundsException.
        return new Puk(Arrays.copyOf(getBytesFromHexString(pukString), PUK_LENGTH));
    }

    private static byte[] getBytesFromHexString(String puk) {

        byte[] pukbytes = new byte[puk.length() / 2];

        for (int i = 0; i < puk.length(); i += 2) {
            pukbytes[i / 2] = (byte) ((Character.digit(puk.charAt(i), 16) << 4) + Character.digit(puk.charAt(i + 1), 16));
        }

        return pukbytes;
    }

    private Puk(byte[] code) {
        this.code = code;
        // Must follow the code assignment: Pin.fromPuk reads this PUK's bytes, and would see null
        // if the two lines were swapped.
        this.pin = Pin.fromPuk(this);
    }

    public Pin getPin() {
        return pin;
    }

    public String toBase64() {
        return new Base64(0).encodeToString(this.code);
    }

    public String toHex() {
        return Hex.encodeHexString(this.toBytes());
    }

    public byte[] toBytes() {
        return this.code;
    }

    @Override
    public String toString() {
        return this.toBase64();
    }

}

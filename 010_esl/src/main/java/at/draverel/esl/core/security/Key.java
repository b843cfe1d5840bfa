/*
 * Holds a 16-byte key and builds it from random bytes, from SHA-256 digests of a passphrase or of
 * another key plus an address, from a PIN XOR mask, from a PUK, or from raw, Base64 or hex input.
 * Every factory passes its bytes through Arrays.copyOf, so longer input is cut to 16 bytes and
 * shorter input is padded with zero bytes. The key is exposed as Base64, as hex or as the stored
 * array itself.
 */
package at.draverel.esl.core.security;

import at.draverel.esl.wireless.Address;

import java.util.Arrays;
import java.util.Random;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.ArrayUtils;

public class Key {

    public static final int KEY_LENGTH = 16;


    private static Key EMPTY_KEY = new Key(new byte[KEY_LENGTH]);

    public static Key emptyKey() {
        return EMPTY_KEY;
    }

    public static Key generateRandomKey(Random random) {
        byte[] bytes = new byte[KEY_LENGTH];
        random.nextBytes(bytes);
        return new Key(bytes);
    }

    public static Key generateFromPassphrase(String passphrase) {
        // The SHA-256 digest is 32 bytes, and only its first 16 are kept.
        return new Key(Arrays.copyOf(DigestUtils.sha256(passphrase), KEY_LENGTH));
    }

    public static Key deriveFromKeyAndAddress(Key key, Address address) {
        // Hashes the other key's Base64 text followed by the address's string form, so the same
        // key yields a different result for each address.
        return new Key(Arrays.copyOf(DigestUtils.sha256(key.toBase64() + address.toString()), KEY_LENGTH));
    }

    public static Key deriveFromKeyAndPin(Key key, Pin pin) {
        byte[] bytes = new byte[KEY_LENGTH];
        byte[] keyBytes = key.toBytes();
        // A zero byte is inserted at index 0, so the mask cycles through zero and then the first
        // three PIN bytes. With PIN bytes {a, b, c}, key bytes 0, 4, 8 and 12 stay unchanged and
        // byte 1 is XORed with a. A PIN of fewer than three bytes throws
        // ArrayIndexOutOfBoundsException.
        byte[] pinBytes = ArrayUtils.add(pin.toBytes(), 0, (byte) 0);
        for (int index = 0; index < KEY_LENGTH; index++) {
            bytes[index] = (byte) (keyBytes[index] ^ pinBytes[index % 4]);
        }
        return new Key(bytes);
    }

    public static Key deriveFromPuk(Puk puk) {
        return new Key(Arrays.copyOf(puk.toBytes(), KEY_LENGTH));
    }

    public static Key fromBase64(String key) {
        return new Key(Arrays.copyOf(new Base64(0).decode(key), KEY_LENGTH));
    }

    public static Key fromBytes(byte[] bytes) {
        return new Key(Arrays.copyOf(bytes, KEY_LENGTH));
    }

    public static Key fromHexString(String keyString) {
        return new Key(Arrays.copyOf(getBytesFromHexString(keyString), KEY_LENGTH));
    }

    private static byte[] getBytesFromHexString(String key) {
        // Two characters make one byte, high nibble first, so "3f" gives (3 << 4) + 15 = 63. An
        // odd length throws at the last charAt. A non-hex character makes Character.digit return
        // -1, which still yields a byte.
        byte[] keybytes = new byte[key.length() / 2];
        for (int index = 0; index < key.length(); index += 2) {
            keybytes[index / 2] = (byte) ((Character.digit(key.charAt(index), 16) << 4)
                    + Character.digit(key.charAt(index + 1), 16));
        }
        return keybytes;
    }

    private final byte[] bytes;

    private Key(byte[] bytes) {
        this.bytes = bytes;
    }

    public String toBase64() {
        return new Base64(0).encodeToString(bytes);
    }

    public String toHex() {
        return Hex.encodeHexString(toBytes());
    }

    public byte[] toBytes() {
        return bytes;
    }

    public boolean isEmptyKey() {
        // Compares contents, so any key whose 16 bytes match the shared instance counts as empty,
        // not only that instance.
        return Arrays.equals(bytes, EMPTY_KEY.bytes);
    }

    @Override
    public String toString() {
        return toBase64();
    }
}

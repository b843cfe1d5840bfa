package at.draverel.toolkit;

import java.math.BigInteger;

/**
 * Base58 text for serials, registration and unlock codes, with an optional trailing checksum
 * character. The alphabet leaves out 0, O, I and l; digits come first, then lower case, then
 * upper case.
 */
public final class Base58 {

    private static final String ALPHABET = "123456789abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final BigInteger BASE = BigInteger.valueOf(58);

    private Base58() {
    }

    /**
     * Leading zero bytes are kept as leading '1' characters.
     */
    private static String encode(byte[] input) {
        StringBuilder builder = new StringBuilder();
        BigInteger value = new BigInteger(1, input);
        while (value.signum() > 0) {
            BigInteger[] divRem = value.divideAndRemainder(BASE);
            builder.append(ALPHABET.charAt(divRem[1].intValue()));
            value = divRem[0];
        }
        for (int i = 0; i < input.length && input[i] == 0; i++)
            builder.append(ALPHABET.charAt(0));
        return builder.reverse().toString();
    }

    /**
     * Returns null if the text holds a character outside the alphabet.
     */
    public static byte[] decode(String input) {
        BigInteger value = BigInteger.ZERO;
        int leadingZeros = 0;
        for (int i = 0; i < input.length(); i++) {
            int digit = ALPHABET.indexOf(input.charAt(i));
            if (digit < 0)
                return null;
            if (digit == 0 && value.signum() == 0)
                leadingZeros++;
            value = value.multiply(BASE).add(BigInteger.valueOf(digit));
        }

        byte[] bytes = value.toByteArray();
        // toByteArray adds a sign byte when the top bit is set, and gives one zero byte for zero
        int start = (bytes.length > 1 && bytes[0] == 0) || value.signum() == 0 ? 1 : 0;
        byte[] decoded = new byte[leadingZeros + bytes.length - start];
        System.arraycopy(bytes, start, decoded, leadingZeros, bytes.length - start);
        return decoded;
    }

    /**
     * The checksum character over an encoded text: the alphabet positions of its characters,
     * weighted 3 and 1 in turn from the first, summed modulo 58. Every change of a single
     * character changes it.
     */
    public static char calculateCheckSum(String encoded) {
        int sum = 0;
        for (int i = 0; i < encoded.length(); i++)
            sum += ALPHABET.indexOf(encoded.charAt(i)) * (i % 2 == 0 ? 3 : 1);
        return ALPHABET.charAt(Math.abs(sum) % 58);
    }

    public static String encodeWithChecksum(byte[] input) {
        String encoded = encode(input);
        return encoded + calculateCheckSum(encoded);
    }
}

/*
 * Static helpers that write int values as bytes: one byte per value, or little-endian 16- and
 * 32-bit words into a ByteArrayOutputStream, whose write(int) keeps only the low 8 bits. The
 * nibble setters work on the low byte of a value.
 */
package at.draverel.toolkit.compress.utils;

import java.io.ByteArrayOutputStream;

public class ByteUtils {
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    private ByteUtils() { }

    public static byte[] toByteArray(int[] value) {
        byte[] byteArray = new byte[value.length];
        for (int i=0;i<value.length;++i) {
            // The cast keeps only the low 8 bits, so 300 becomes 44.
            byteArray[i] = (byte) value[i];
        }
        return byteArray;
    }

    /**
     * Low byte first: 0x1234 is written as 0x34, then 0x12.
     */
    public static void writeWords(ByteArrayOutputStream out, int[] values) {
        for (int i=0;i<values.length;++i) {
            out.write(values[i]);
            out.write(values[i]>>8);
        }
    }

    public static void writeWords32(ByteArrayOutputStream out, int[] values) {
        for (int i=0;i<values.length;++i) {
            out.write(values[i]);
            out.write(values[i]>>8);
            out.write(values[i]>>16);
            out.write(values[i]>>24);
        }
    }

    public static void write(ByteArrayOutputStream out, int[] values) {
        for (int i=0;i<values.length;++i) {
            out.write(values[i]);
        }
    }


    /**
     * Bits above the low byte are dropped: setLowerNibble(0x1AB, 0x5) gives 0xA5.
     */
    public static int setLowerNibble(int value, int toSet) {
        int res = value;

        // Clear low nibble
        res = res & 0xf0;

        // Set low nibble
        res = res | (toSet & 0x0f);

        return res;
    }

    /**
     * setUpperNibble(0xAB, 0x5) gives 0x5B, and only the low nibble of toSet is used.
     */
    public static int setUpperNibble(int value, int toSet) {
        int res = value;

        // Clear high nibble
        res = res & 0x0f;

        // Set high nibble
        res = res | ((toSet << 4) & 0xf0);

        return res;
    }
}

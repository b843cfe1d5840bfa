package at.draverel.toolkit.encoding.dc2;

import java.util.Arrays;

/**
 * Mathematical utils for conversion/computing.
 */
public final class MathUtil {

    /**
     * Limit of HexaDecimal value with only 1 hexadecimal value.
     */
    private static final long HEXA_MAX_VALUE_MORE_ONE = 16;

    private static final double VALUE_16 = 16;

    private static final double VALUE_256 = 256;

    private static final int DECIMAL_MAX_VALUE = 9;

    private static final int HEXA_MAX_VALUE = 15;

    private static final double HEXA_A_VALUE = 10;

    /**
     * Byte count of an int value (also the bit count of an hexadecimal digit).
     */
    private static final int BYTE_LONG_COUNT = 4;

    /**
     * How many bits to represent an byte
     */
    private static final int BYTE_BIT_COUNT = 8;

    private static final int WEAKEST_BYTE = 0xFF;


    /**
     * Maximum binary length which is converted to long at once.
     */
    private static final int MAX_LENGTH_BINARY_TO_LONG = 40;

    /**
     * Kept as a double so that bit counts divided by it stay fractional and Math.ceil rounds up.
     * For example, 6 bits give ceil(1.5) = 2 digits.
     */
    private static final double HEXA_BIT_COUNT = 4;

    /**
     * Private constructor - can't instantiate.
     */
    private MathUtil() {
    }

    /**
     * Transform array of boolean to an hexadecimal notation.
     * <p>{true,false,true,true,true,false} ==> 0x2E</p>
     *
     * @param bValue array of boolean to transform.
     * @return hexadecimal representation
     */
    public static String toHexString(boolean[] bValue) {
        // handle empty array as 0.
        if (bValue.length == 0) {
            return "0";
        }
        // transform binary to long
        long lValue = 0;
        // Bits are packed with the first entry most significant, so
        // {true,false,true,true,true,false} gives 0b101110 = 0x2E. Only the last 64 entries fit in
        // the long; earlier ones are shifted out.
        for (boolean b : bValue) {
            lValue <<= 1;
            lValue += (b ? 1 : 0);

        }

        // determine the expected final size of hexa string
        int resultSize = (int) Math.ceil(bValue.length / HEXA_BIT_COUNT);
        // Pads to one digit per started group of four bits. 6 entries give 2 digits, so 0x2E
        // prints as "2E", and {false,true} prints as "1".
        return toHexString(lValue, resultSize);
    }

    /**
     * tranform an byte array to an hexadecimal notation with knowledge of bits count.
     * Note that if we have a number of bits that is not representable with an hexadecimal (1,2,3,5,6,7) so there isn't padding left.
     *
     * @param value    byte array to transform.
     * @param bitCount bits count that the byte array represents.
     * @return hexadecimal representation
     */
    public static String toHexString(byte[] value, int bitCount) {
        // With 1 to 4 bits left over, the last byte contributes only its first hex digit. For
        // example, 12 bits in {0xD3, 0xE8} give "D3E". A remainder of 5 to 7 bits keeps both
        // digits.
        final String result;
        // bits count multiple of a byte size: plain conversion
        // remaining bits up to half a byte size: the last hexa is dropped
        if ((bitCount % BYTE_BIT_COUNT) == 0) {
            result = toHexString(value);
        } else if ((bitCount % BYTE_BIT_COUNT) <= BYTE_LONG_COUNT) {
            result = toHexString(value, true);
        } else {
            result = toHexString(value);
        }
        return result;
    }

    /**
     * Tranform binary to hexadecimal
     *
     * @param binary binary to transform
     * @return hexadecimal notation
     */
    public static String toHexString(Binary binary) {
        return toHexString(binary.getData(), binary.getBitCount());
    }

    /**
     * tranform an byte array to an hexadecimal notation defining that we ignore the last hexa character.
     * <p>{0xD3, 0xE8} with remove last =true, return 0xD3E<p/>
     *
     * @param value           byte array to transform.
     * @param removeLastHexa true if we must ignore the last character of hexadecimal string.
     * @return hexadecimal representation
     */
    public static String toHexString(byte[] value, boolean removeLastHexa) {
        String hex = toHexString(value);
        // remove last char
        if (removeLastHexa && hex.length() >= 1) {
            // An empty array yields "", which the length check leaves unchanged.
            return hex.substring(0, hex.length() - 1);
        }
        return hex;
    }

    /**
     * Transform byte array in hexadecimal string.
     * <p>{0x0f,0x35,0x21} ==> 0x0F3521</p>
     *
     * @param value byte array to transform (big endian)
     * @return hexadecimal notation, two characters per byte in array order
     */
    public static String toHexString(byte[] value) {
        StringBuilder hexString = new StringBuilder();
        // all byte to build hexadecimal
        for (byte i : value) {

            // Bytes are signed; adding 256 maps negatives to 128..255. For example, (byte) 0xE8 =
            // -24 becomes 232 and prints as "E8".
            if (i >= 0) {
                hexString.append(toHexString(i, 2));
            } else {
                hexString.append(toHexString((int) (VALUE_256 + i), 2));
            }

        }
        return hexString.toString();
    }

    /**
     * Transform ascii string in hexadecimal notation.
     *
     * @param value ascii string to transform
     * @return hexadecimal notation
     */
    public static String toHexString(String value) {
        // getBytes() uses the platform default charset, so only ASCII text is certain to give one
        // byte, and hence two digits, per character.
        return toHexString(value.getBytes());
    }

    /**
     * Transform value in hexadecimal notation.
     * <p>ex: 0xf12a --&gt; "F12A"</p>
     *
     * @param value        value to transform
     * @param paddingLength final size of string
     * @return hexadecimal notation with padding
     */
    public static String toHexString(long value, int paddingLength) {
        return toHexString(value, paddingLength, false);
    }

    /**
     * Transform value in hexadecimal notation.
     * <p>ex: 0xf12a --&gt; "F12A"</p>
     *
     * @param value value to transform
     * @return hexadecimal notation without padding
     */
    public static String toHexString(long value) {

        // Values up to 15 go through toHex, so a negative value throws IllegalArgumentException
        // instead of printing a two's-complement form.
        if (value <= HEXA_MAX_VALUE) {
            return new String(new byte[]{toHex(value)});
        }

        return Long.toHexString(value).toUpperCase();
    }

    /**
     * @param value for example long value
     * @return String
     */
    public static String toBinaryString(long value) {
        return Long.toBinaryString(value);
    }


    /**
     * Convert a value in binary notation with leading zero.
     *
     * @param value        value to be converted
     * @param resultLength length of binary notation after padding
     * @return value in binary notation with leading zero if needed
     */
    public static String toBinaryString(long value, int resultLength) {
        String binaryValue = toBinaryString(value);
        StringBuilder result = new StringBuilder(resultLength);
        // manage padding
        for (int i = result.length() + binaryValue.length(); i < resultLength; i++) {
            // Padding only adds leading zeros and never cuts a longer result. For example, 5 with
            // length 8 gives "00000101".
            result.append('0');
        }
        // add value
        result.append(binaryValue);
        return result.toString();
    }


    /**
     * Transform value in hexadecimal notation.
     * <p>ex: 0xf12a --&gt; "F12A"</p>
     *
     * @param value        value to transform
     * @param paddingLength final size of string
     * @param reverse      true to get the string reversed
     * @return hexadecimal notation with padding
     */
    public static String toHexString(long value, int paddingLength, boolean reverse) {
        // Padding sets a minimum width and never truncates. 0x2E with width 4 gives "002E", and
        // "E200" when reversed, since the reversal covers the padding too.
        String hexValue = toHexString(value);
        StringBuilder result = new StringBuilder(paddingLength);
        // manage padding
        for (int i = result.length() + hexValue.length(); i < paddingLength; i++) {
            result.append('0');
        }
        // add value
        result.append(hexValue);
        // in case we have to reverse string
        if (reverse) {
            return result.reverse().toString();
        }

        return result.toString();
    }


    /**
     * Transform an array of bit to the long value.
     * consider the int array as bit rank.
     * <p>
     * <p>ex: {0,1,2} --&gt; 0x07</p>
     *
     * @param indexes array of bit to transform
     * @return long value
     */
    public static long toHex(int[] indexes) {
        long value = 0;
        for (int index : indexes) {
            // A repeated index is added twice, so {1,1} gives 4, not 2. The shift is done on an
            // int, so only indexes 0..30 give a positive power of two.
            value += (1 << index);
        }
        return value;
    }

    /**
     * Transform an array of bit to an hexadecimal notation.
     * the size of hexadecimal if determined with maximum index.
     * consider the int array as bit rank.
     * <p>
     * <p>ex: {0,1,2} --&gt; 0x07</p>
     *
     * @param indexes array of bit to transform
     * @return hexadecimal representation of an array of bit
     */
    public static String toHexString(int[] indexes) {
        // empty array return 0
        if (0 == indexes.length) {
            return "0";
        }

        int maxIndex = 0;
        // in order to simplify : 1<<0+1<<1+1<2
        long value = 0;
        for (int index : indexes) {
            value += (1 << index);
            if (index > maxIndex) {
                maxIndex = index;
            }
        }
        // The width is ceil(maxIndex / 4) and acts only as a minimum. {0,1,2} gives ceil(0.5) = 1
        // digit, "7"; {4} gives width 1 but still prints "10".
        return toHexString(value, (int) Math.ceil(maxIndex / HEXA_BIT_COUNT));
    }

    /**
     * @param value value to complement
     * @return long comp value
     */
    public static long toHexComp(long value) {
        int bitCount = (hexaSize(value) * BYTE_LONG_COUNT);
        // build max value : 0xFF...F
        long comp = (1L << bitCount) - 1;
        // Subtracting from all ones flips every bit within the value's own hex width. 0x2E uses 2
        // digits, so the result is 0xFF - 0x2E = 0xD1.
        return comp - value;
    }


    /**
     * Calculate the number of hexadecimal value size needed by this value
     *
     * @param value value to determine minimal hexadecimal size
     * @return number of hexadecimal size
     */
    public static int hexaSize(long value) {
        // Gives the digits needed for the value: 255 gives log16(256) = 2, and 256 gives 3. Zero
        // would give 0, so the minimum is 1.
        return (int) Math.max(1, Math.ceil(log16(value + 1)));
    }


    /**
     * Calculate the number of byte size needed by this value.
     *
     * @param value value to determine minimal hexadecimal size
     * @return number of byte size
     */
    public static int octalSize(long value) {
        // Applies the same rule in bytes: 255 needs 1, 256 needs 2, and 0 still counts as 1.
        return (int) Math.max(1, Math.ceil(log256(value + 1)));
    }

    /**
     * Return the bit size to represent this number without padding.
     * <p>ex: pour 0x01.... on a 1
     * 0x02 0x03 on a 2
     * 0x04 à 0x07 on a 3
     * ...</p>
     *
     * @param value value to consider
     * @return bit count
     */
    public static int bitCount(long value) {
        if (value < 0) {
            throw new IllegalArgumentException("value " + value + " is a negative value");
        }
        // Zero is special-cased to one bit. Otherwise the count is the position of the highest set
        // bit, so 4 gives 3.
        if (0 == value) {
            return 1;
        }

        return Long.SIZE - Long.numberOfLeadingZeros(value);
    }

    /**
     * Compute log base 2 of value
     *
     * @param pdouble to compute log2
     * @return log2 ( value)
     */
    public static double log2(double pdouble) {
        return Math.log(pdouble) / Math.log(2);
    }

    /**
     * @param value to compute log16
     * @return log16 ( value)
     */
    public static double log16(double value) {
        return Math.log(value) / Math.log(VALUE_16);
    }

    /**
     * @param value to compute log256
     * @return log256 ( value)
     */
    public static double log256(double value) {
        return Math.log(value) / Math.log(VALUE_256);
    }

    /**
     * Convert bit index in byte array in long value.
     * <p>Be carrefull MSB notation must begin with 0 and finish with
     * value-1 (e.g for byte: 0 to 7).</p>
     * <p>{3,4} <-- 8 bit ==> 0x30</p>
     *
     * @param bitToEnd nb to deduct
     * @param indexes  int indexes
     * @return LONG
     */
    public static long toLong(int bitToEnd, int[] indexes) {
        long result = 0;
        for (int index : indexes) {
            // Indexes count from the most significant end, so index i sets bit bitToEnd - i. With
            // bitToEnd 7, {3,4} sets bits 4 and 3, giving 0x18.
            result += (1 << (bitToEnd - index));
        }
        return result;
    }

    /**
     * @param bytes array
     * @return checksum as hexadecimal ascii character
     */
    public static byte checkSumHexa(byte[] bytes) {
        long sumBytes = 0;
        for (byte c : bytes) {

            sumBytes += fromHex(c);
        }
        // Each character adds its digit value, and any non-hex character throws. The returned
        // digit brings the sum up to a multiple of 16: "12" sums to 3, giving 'D'.
        long modulo = sumBytes % HEXA_MAX_VALUE_MORE_ONE;
        // A zero remainder is mapped directly, because 16 - 0 lies outside toHex's 0..15 range and
        // would throw.
        return 0 == modulo ? (byte) '0' : toHex(HEXA_MAX_VALUE_MORE_ONE - modulo);
    }

    /**
     * Convert dec to hexadecimal notation
     *
     * @param value 0&lt;= value &lt;= 15
     * @return hexadecimal notation
     */
    public static byte toHex(long value) {
        if (value >= 0) {
            if (value <= DECIMAL_MAX_VALUE) {
                return (byte) (value + 0x30);
            }

            if (value <= HEXA_MAX_VALUE) {
                // HEXA_A_VALUE is a double, so this is computed as a double and cast back. For
                // example, 12 gives 'C'.
                return (byte) (value - HEXA_A_VALUE + 'A');
            }
        }
        throw new IllegalArgumentException("value " + value + " is not in"
                + " hexadecimal range (0-15)");

    }

    /**
     * Convert an int to a portable byte array.
     *
     * @param value       an int that will be transformed
     * @param minimalSize the minimal size of byte array - usefull to get fixed size byte array
     * @return a portable byte array (big endian)
     */
    public static byte[] toByteArray(int value, final int minimalSize) {
        // The result never has fewer bytes than the value needs. 0x1234 with minimalSize 1 still
        // gives {0x12, 0x34}; with minimalSize 3 it gives {0x00, 0x12, 0x34}.
        int minimalSizeMaximize = Math.max(minimalSize, octalSize(value));
        byte[] result = new byte[BYTE_LONG_COUNT];
        int tempValue = value;
        // Fills all four bytes big-endian, with the lowest byte last.
        for (int i = result.length - 1; i >= 0; i--) {
            result[i] = (byte) (tempValue & WEAKEST_BYTE);
            tempValue >>= BYTE_BIT_COUNT;
        }
        // The start index is 4 minus the size, so a minimalSize above 4 makes it negative and
        // copyOfRange throws.
        byte[] finalResult = Arrays.copyOfRange(result, BYTE_LONG_COUNT - minimalSizeMaximize, BYTE_LONG_COUNT);
        return finalResult;
    }

    /**
     * Parse hexa number (in text format) in byte array.
     *
     * @param hexaString array filled with byte (ascii) hexa
     * @return byte array representing value
     */
    public static byte[] fromHex(String hexaString) {
        int lengthOfHexaString = hexaString.length();
        byte[] hex;

        // An odd length rounds up, and the last character fills the high nibble of an extra byte,
        // so "ABC" gives {0xAB, 0xC0}.
        hex = new byte[lengthOfHexaString / 2 + (lengthOfHexaString % 2)];

        for (int i = 0; i < lengthOfHexaString; i++) {
            byte currentNibble = fromHex((byte) hexaString.charAt(i));

            // Each Hexa char represent only half a byte. thus to  complete a byte we must  get next hexa
            // Do not forget to shift the byte  value.
            if ((i % 2) == 0) {
                hex[i / 2] = (byte) (currentNibble << 4);
            } else {
                // The low nibble is still zero here, so adding equals OR, and the compound
                // assignment narrows the result back to a byte.
                hex[i / 2] += currentNibble;
            }
        }
        return hex;
    }

    /**
     * Transform Hexa in binary
     *
     * @param asciiCode hexa notation
     * @return the transform in byte signed
     */
    public static byte fromHex(byte asciiCode) {
        byte result;
        if (asciiCode >= '0' && asciiCode <= '9') {
            result = (byte) (asciiCode - 48);
        } else if (asciiCode >= 'A' && asciiCode <= 'F') {
            result = (byte) (asciiCode - 'A' + 10);
        } else if (asciiCode >= 'a' && asciiCode <= 'f') {
            result = (byte) (asciiCode - 'a' + 10);
        } else {
            throw new IllegalArgumentException("byte " + asciiCode
                    + " is not an hexadecimal value (0x0 to 0xF)");
        }
        return result;
    }

    /**
     * Transform value into corresponding decimal string value.
     *
     * @param value     dec value
     * @param minLength final size of result (0 fill as prefix)
     * @return decimal string representation of value
     */
    public static String toDec(long value, int minLength) {
        if (0 > value) {
            throw new IllegalArgumentException("Negative Value not supported");
        }
        StringBuilder result = new StringBuilder();
        // minLength only adds zeros: toDec(42, 5) gives "00042", and a longer value is never
        // shortened.
        String valueString = Long.toString(value);
        // add zero for padding
        int toAdd = minLength - valueString.length();
        for (int i = 0; i < toAdd; i++) {
            result.append('0');
        }
        // append converted value
        result.append(valueString);
        return result.toString();
    }


    /**
     * @param binaryValue String in binary format (only 0/1)
     * @return String
     */
    public static String toHexStringFromBinary(String binaryValue) {

        String finalResult;
        if (null == binaryValue) {
            finalResult = null;
        } else {
            final int length = binaryValue.length();
            // Allows one hex digit per started group of four bits, so "101110" gives ceil(6/4) = 2
            // digits and prints as "2E".
            int resultLength = (int) Math.ceil(length / HEXA_BIT_COUNT);
            if (0 == length) {
                finalResult = "";
            } else if (length < MAX_LENGTH_BINARY_TO_LONG) {
                finalResult = toHexString(Long.parseLong(binaryValue, 2), resultLength);
            } else {

                // convert binary value greater than long to hexa.
                StringBuilder result = new StringBuilder();

                // Long.parseLong needs the text to fit in a long. The head takes at most 40 bits,
                // fewer when needed so that the tail's length is a multiple of 4 and the digits
                // stay aligned.
                int headLength = MAX_LENGTH_BINARY_TO_LONG - (4 - length % 4) % 4;
                result.append(toHexString(Long.parseLong(binaryValue.substring(0, headLength), 2)));

                // The tail is converted recursively, 40 bits at a time, each with its own padding.
                result.append(toHexStringFromBinary(binaryValue.substring(headLength, length)));

                // manage result by left filling with 0.
                for (int j = result.length(); j < resultLength; j++) {
                    // The first chunk is printed without padding, so its leading zeros are
                    // restored here up to the full width.
                    result.insert(0, '0');
                }
                finalResult = result.toString();
            }
        }
        return finalResult;
    }

    /**
     * Insert into binary value '0' after groups of the specified number of bits of binary.
     *
     * @param valeur01      binary value where to introduce '0'. Length is automatically calculated.
     * @param insertZeroGap gap between two zeros
     * @return the input binary value with '0' added.
     */
    public static String insertIntoBinary(String valeur01, int insertZeroGap) {
        return insertIntoBinary(valeur01, insertZeroGap, insertZeroGap);
    }

    /**
     * Insert into binary value '0' after groups of the specified number of bits of binary.
     *
     * @param valeur01      binary value where to introduce '0'. Length is automatically calculated.
     * @param offset        first index where to start to insert '0'.
     * @param insertZeroGap gap between two zeros
     * @return the input binary value with '0' added.
     */
    public static String insertIntoBinary(String valeur01, int offset, int insertZeroGap) {

        if (null == valeur01) {
            return null;
        }
        if (insertZeroGap <= 0) {
            throw new IllegalArgumentException("gap between '0' must be greater than 0");
        }

        // Adds one '0' per complete gap in the input, so 8 bits with gap 4 give length 10.
        int finalLength = valeur01.length() + (valeur01.length() / insertZeroGap);
        StringBuilder stringBuilder = new StringBuilder(valeur01);

        // Each step skips the gap plus the '0' just inserted. "11111111" with gap 4 gets a '0' at
        // 4 and at 9, giving "1111011110". An offset beyond the current length makes insert throw.
        for (int i = offset; i < finalLength; i += (insertZeroGap + 1)) {
            stringBuilder.insert(i, '0');
        }

        return stringBuilder.toString();
    }

    /**
     * Transform hexa char to binary
     *
     * @param hexValue hex value to transform to binary (type String)
     * @return binary value (type String)
     */
    public static String toBinaryFromHex(String hexValue) {

        if (null == hexValue) {
            return null;
        }

        char zeroChar = '0';
        // Uses four binary digits per hex character, so "2E" gives "00101110". Any non-hex
        // character throws via fromHex.
        StringBuilder stringBuilder = new StringBuilder(hexValue.length() * (int) HEXA_BIT_COUNT);
        // manage each caracter
        for (byte c : hexValue.getBytes()) {

            // transform in binary format
            String binary = Long.toBinaryString(fromHex(c));
            // add prefix 0
            for (int i = binary.length(); i < HEXA_BIT_COUNT; i++) {
                stringBuilder.append(zeroChar);
            }
            // append binary digits
            stringBuilder.append(binary);
        }

        return stringBuilder.toString();
    }

    /**
     * Do a bitwise OR between 2 binary and return the result.
     *
     * @param paramA binary 1
     * @param paramB binary 2
     * @return result of bit OR between paramA and paramB
     */
    public static String orOperand(String paramA, String paramB) {
        if (null == paramA || null == paramB) {
            throw new IllegalArgumentException("String must not be not null a=" + paramA + " and b=" + paramB);
        }
        if (paramA.length() != paramB.length()) {
            throw new IllegalArgumentException("arguments must have same length. First argument is " + paramA
                    + " second is " + paramB);
        }
        StringBuilder result = new StringBuilder(paramA.length());
        for (int i = 0; i < paramA.length(); i++) {
            // Only '1' counts as set; any other character is treated as 0.
            if (('1' == paramA.charAt(i)) || ('1' == paramB.charAt(i))) {
                result.append('1');
            } else {
                result.append('0');
            }
        }

        return result.toString();

    }


    /**
     * Compute the next multiple of 8 modulo from number.
     *
     * @param number to compute next modulo of 8
     * @return next integer multiple of 8 of number
     */
    public static int computeNextModulo8(int number) {
        int tempNumber;
        tempNumber = number;
        // Rounds up, so 13 gives 16; a multiple of 8 is returned unchanged.
        while ((tempNumber % BYTE_BIT_COUNT) != 0) {
            tempNumber++;
        }
        return tempNumber;
    }

    /**
     * Compute the previous multiple of 8 modulo from number.
     *
     * @param number to compute previous modulo of 8
     * @return previous integer multiple of 8 of number
     */
    public static int computePreviousModulo8(int number) {
        int tempNumber;
        tempNumber = number;
        // Rounds toward lower values, so 13 gives 8. Java's % keeps the sign, so -3 goes down to
        // -8.
        while ((tempNumber % BYTE_BIT_COUNT) != 0) {
            tempNumber--;
        }
        return tempNumber;
    }

    /**
     * Complement a given number.
     *
     * @param numberToComplate the number to complement
     * @param length           the number of bits to take into account the number.
     * @return the complement of input number.
     */
    public static int binaryComplement(int numberToComplate, int length) {
        int tempValue = 0;
        // XOR with 2^length - 1 flips only the lowest length bits: 5 (101) with length 3 gives 2
        // (010). Higher bits pass through unchanged, so 0x15 gives 0x12.
        tempValue = numberToComplate ^ (((int) Math.pow(2, length)) - 1);
        return tempValue;

    }

}

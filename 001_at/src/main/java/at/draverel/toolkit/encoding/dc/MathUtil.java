package at.draverel.toolkit.encoding.dc;

import java.util.Arrays;

/**
 * Static conversions between longs, byte arrays, hexadecimal strings and strings of '0'/'1'
 * characters. Hex output is always uppercase; hex input accepts either case.
 */
public final class MathUtil {

    private MathUtil() {
        // static private constructor
    }

	private static final long HEXA_MAX_VALUE_MORE_ONE = 16;
    private static final double VALUE_16 = 16f;
    private static final double VALUE_256 = 256.0f;
    private static final int DECIMAL_MAX_VALUE = 9;
    private static final int HEXA_MAX_VALUE = 15;
    private static final double HEXA_A_VALUE = 10.0f;
    private static final int BYTE_LONG_COUNT = 4;
    private static final int BYTE_BIT_COUNT = 8;
    private static final int WEAKEST_BYTE = 0xFF;
    private static final int MAX_LENGTH_BINARY_TO_LONG = 40;
	private static final double HEXA_BIT_COUNT = 4.0;


    /**
     * Conversion of boolean array into hexadecimal String. b[0] is the most significant bit
     * 
     * @param bValue
     *            [in] boolean array to convert,
     * @return String in hexadecimal.
     */
    public static String toHexString(boolean[] bValue) {
        if (0 == bValue.length) {
            return "0";
        }
        long lValue = 0;
        // Each new bit shifts the earlier ones left, so b[0] ends up most significant. Only the
        // last 64 entries survive in the long.
        for (boolean b : bValue) {
            lValue = (lValue << 1);
            lValue += b ? 1 : 0;
        }
        // One digit per started group of four bits, e.g. 6 booleans
        // false,false,false,true,false,true give value 5 and width 2, so "05".
        int resultSize = (int) Math.ceil(bValue.length / HEXA_BIT_COUNT);
        return toHexString(lValue, resultSize);
    }

    /**
     * Uses the bitCount value to print as most as possible meaningfull numbers
     * 
     * @param value
     * @return
     */
	public static String toHexString(byte[] value, int bitCount) {
		String result;
		// The choice depends only on the bits used in the last byte. For bitCount 12 (12 % 8 = 4),
		// bytes {0xAB, 0xC0} give "ABC". For bitCount 13 (remainder 5), the same bytes give
		// "ABC0".
		if (0 == bitCount % BYTE_BIT_COUNT) {
			// exactly n*byte we prepend full bytes
			result = MathUtil.toHexString(value);

		} else if (bitCount % BYTE_BIT_COUNT <= BYTE_BIT_COUNT / 2) {
			// less than 4 bits in last byte, full bytes are used, but last hexa is deleted
			result = MathUtil.toHexString(value, true);

		} else {
			// more than 4 bits not empty, last byte is not deleted
			result = MathUtil.toHexString(value);
		}

		return result;
	}

	/**
	 * Same as {@link MathUtil#toHexString(byte[], int)} but takes data and bit count from the binary
	 * 
	 * @param binary
	 * @return
	 */
	public static String toHexString(Binary binary) {
		return toHexString(binary.getData(), binary.getBitCount());
	}

    /**
     * Uses {@link MathUtil#toHexString(byte[])} and deletes last hexa if needed
     * 
     * @param value
     * @param removeLastHexa
     * @return
     */
    public static String toHexString(byte[] value, boolean removeLastHexa) {
        String hex = toHexString(value);
        // The length check keeps an empty array from reaching substring(0, -1).
        if (removeLastHexa && hex.length() >= 1) {
            return hex.substring(0, hex.length() - 1);
        }
        return hex;
    }

    /**
     * Conversion of byte array into hexadecimal String. first byte is the most significant number.
     * 
     * @param value
     *            [in] byte array to convert,
     * @return String in hexadecimal.
     */
    public static String toHexString(byte[] value) {
        StringBuilder hexString = new StringBuilder();

        for (byte i : value) {
            // Every byte yields exactly two digits, and an empty array yields "". A negative byte
            // is mapped into 0..255 first, so -1 becomes 255 and "FF".
            if (i >= 0) {
                hexString.append(toHexString(i, 2));
            } else {
                // negative byte, use its unsigned value
                hexString.append(toHexString(256 + i, 2));
            }
        }
        return hexString.toString();
    }

    /**
     * Conversion of a string into an Hexadecimal output.
     * 
     * @param value
     *            in string, 1 character = 1 byte (ie ABC = \x41\x42\x43)
     * @return String containing hexadecimal value
     */
    public static String toHexString(String value) {
        // getBytes() uses the platform default charset, so a non-ASCII character can contribute
        // more than one byte.
        return toHexString(value.getBytes());
    }

    /**
     * Conversion of a long into a "paddingLength"-sized hexadecimal number : if val<paddingLength, a number of '0'
     * characters equal to the "delta" between val and padding is added.
     * <p>
     * Example : toHexString(10L,4)="000A"
     * </p>
     * Those values, less than 15, are optimally converted using the hexadecimal
     * wherever possible. For values over 15, conventional String.toHexString(long) is used with paddingLength
     * 
     * @param value
     *            Long value to be converted into an Hexadecimal bitmap-formated String
     * @param paddingLength
     *            the final String length, every missing characters will be replaced by an initial '0' character
     * @return the complete string
     */
    public static String toHexString(long value, int paddingLength) {
        return toHexString(value, paddingLength, false);
    }

    public static String toHexString(long value) {
        // Negative values also take this branch, and toHex rejects them with
        // IllegalArgumentException.
        if (value <= HEXA_MAX_VALUE) {
            return new String(new byte[] { toHex(value) });
        }
        return Long.toHexString(value).toUpperCase();
    }

    public static String toBinaryString(long value) {
        return Long.toBinaryString(value);
    }

    public static String toBinaryString(long value, int resultLength) {
        String binaryValue = toBinaryString(value);
        StringBuilder result = new StringBuilder(resultLength);
        // The builder is still empty, so i starts at the digit count. The length is a minimum and
        // longer values are never cut: toBinaryString(5, 6) = "000101".
        for (int i = result.length() + binaryValue.length(); i < resultLength; i++) {
            result.append('0');
        }
        result.append(binaryValue);
        return result.toString();
    }

    /**
     * Conversion of a long into a "paddingLength"-sized hexadecimal number : if val<paddingLength, a number of '0'
     * characters equal to the "delta" between val and padding is added.
     * <p>
     * Example : toHexString(10L,4)="000A"
     * </p>
     * Those values, less than 15, are optimally converted using the hexadecimal digit. For values over 15, conventional
     * String.toHexString(long) is used with paddingLength reverse is true, then the result is reversed after having
     * added the zeroes (ex toHexString(10,4,true) = "A000", whereas toHexString(10,4) = "000A")
     * 
     * @param value
     *            Long value to be converted into an Hexadecimal bitmap-formated String
     * @param paddingLength
     *            the final String length, every missing characters will be replaced by an initial '0' character
     * @param reverse
     *            If true, the result is reversed
     * @return the complete string
     */
    public static String toHexString(long value, int paddingLength, boolean reverse) {
        // Padding is a minimum only. Reversal applies to the whole padded string, digits included:
        // toHexString(0x1A, 4, true) = "A100".
        String hexValue = toHexString(value);
        StringBuilder result = new StringBuilder(paddingLength);

        for (int i = result.length() + hexValue.length(); i < paddingLength; i++) {
            result.append('0');
        }
        result.append(hexValue);
        if (reverse) {
            return result.reverse().toString();
        }
        return result.toString();
    }

    /**
     * Creates an integer from a bitfield
     * 
     * @param indexes
     * @return
     */
    public static long toHex(int[] indexes) {
        long value = (long) 0x00;
        // Bits are added, not OR-ed, so a repeated index carries into the next bit: {1, 1} gives
        // 4. The shift is done in int, so indexes are meant to stay within 0..30.
        for (int index : indexes) {
            value += (long) (0x01 << index);
        }
        return value;
    }

    /**
     * Creates a hexadecimal String from a bitfield, with leading zeros
     * 
     * @param indexes
     * @return
     */
    public static String toHexString(int[] indexes) {
        if (0 == indexes.length) {
            return "0";
        }
        int maxIndex = 0;
        long value = 0x00;
        for (int index : indexes) {
            value += (long) (0x01 << index);
            if (index > maxIndex) {
                maxIndex = index;
            }
        }
        // Width is ceil(maxIndex / 4), used as a minimum. Indexes {0, 5} give 0x21 and width 2, so
        // "21".
        return toHexString(value, (int) Math.ceil(maxIndex / HEXA_BIT_COUNT));
    }

    /**
     * Returns the hexadecimal complement of a value, using as many hexadecimal characters as the value needs
     * 
     * @param value
     *            the value to complement
     * @return the complement of value
     */
    public static long toHexComp(long value) {
        // Complement within the digits the value already uses. For 0x3A: 2 digits, 8 bits, mask
        // 0xFF, result 0xC5.
        int bitCount = hexaSize(value);
        bitCount = bitCount * 4;
        long comp = bitCount >= Long.SIZE ? -1L : (1L << bitCount) - 1;
        return comp - value;
    }

    /**
     * Returns the size in hexa characters of the long value
     * <p>
     * Example: 255= 0xFF is hexaSize()=2
     * 
     * @param value
     * @return the size in hexa characters
     */
    public static int hexaSize(long value) {
        // The +1 makes exact powers of 16 take an extra digit: 16 gives log16(17) > 1, so 2. Zero
        // gives log16(1) = 0, raised to 1 by max.
        return (int) Math.max(1, Math.ceil(log16((double) value + 1)));
    }

    /**
     * Returns the size in octal characters of the long value
     * <p>
     * Example: 256= 0x100 is octalSize()=2
     * 
     * @param value
     * @return the size in bytes
     */
    public static int octalSize(long value) {
        // Counts base-256 digits, i.e. bytes: 255 gives 1, and 256 gives log256(257), just over 1,
        // so 2. Zero still counts as one byte.
        return (int) Math.max(1, Math.ceil(log256((double) value + 1)));
    }

    /**
     * Returns the number of bits needed to store this value
     * 
     * @param value
     * @return
     */
    public static int bitCount(long value) {
        if (value < 0) {
            throw new IllegalArgumentException("value " + value + " is a negative value");
        }
        if (0 == value) {
            return 1;
        }
        // The position of the highest set bit: 7 gives 3 bits, while 8 gives 4 bits.
        return Long.SIZE - Long.numberOfLeadingZeros(value);
    }

    /**
     * Returns the log base2 of a value
     * 
     * @param value
     */
    public static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    /**
     * Returns the log hexa of a value
     * 
     * @param value
     */
    public static double log16(double value) {
        return Math.log(value) / Math.log(VALUE_16);
    }

    /**
     * Returns the log base 256 of a value
     * 
     * @param value
     */
    public static double log256(double value) {
        return Math.log(value) / Math.log(VALUE_256);
    }

    /**
     * Transforms an array of index into a long: "msb is 0, lsb is bitToEnd",
     * 
     * @param bitToEnd
     * @param indexPicto
     * @return x' = 2^(bitToEnd - indexPicto[x])
     */
    public static long toLong(int bitToEnd, int[] indexPicto) {
        long result = 0;
        for (int index : indexPicto) {
            // The lowest index becomes the most significant bit: bitToEnd 7 with {0, 7} gives 128
            // + 1 = 129.
            result += (long) (1 << (bitToEnd - index));
        }
        return result;
    }

    /**
     * Sums all hexadecimal digits and returns, as a hexadecimal character, the value that completes the sum to a
     * multiple of 16.
     * 
     * @param bytes
     *            all bytes to sum up
     * @return the checksum as an ASCII hexadecimal character
     */
    public static byte checkSumHexa(byte[] bytes) {
        long sumBytes = 0;
        for (byte c : bytes) {
            // fromHex throws on any byte that is not a hex digit, so the input must be pure ASCII
            // hex.
            sumBytes += fromHex(c);
        }
        // Digit sum plus checksum is always a multiple of 16. "12" sums to 3, giving 'D'. "1F"
        // sums to 16, giving '0'.
        long modulo = sumBytes % HEXA_MAX_VALUE_MORE_ONE;
        if (0 == modulo) {
            return '0';
        }
        return toHex(HEXA_MAX_VALUE_MORE_ONE - modulo);

    }

    /**
     * Return the ASCII character relative to the hexadecimal value
     * 
     * @param value
     *            the value between 0 and 15
     * @return the ASCII character
     */
    public static byte toHex(long value) {
        // 0..9 map to '0'..'9' and 10..15 to 'A'..'F', e.g. 11 gives 'B'. Everything else,
        // negatives included, throws.
        if (value >= 0) {
            if (value <= DECIMAL_MAX_VALUE) {
                return (byte) ((value) + '0');
            } else {
                if (value <= HEXA_MAX_VALUE) {
                    return (byte) (value - HEXA_A_VALUE + 'A');

                }
            }
        }
        throw new IllegalArgumentException("value " + value + " is not in hexadecimal range (0-15)");

    }

    /**
     * Returns a 32-bits representation of an int, with minimal byte size specified, from highest byte to weakest one
     * 
     * @param value
     *            the value to convert
     * @param minimalSize
     *            the minimal array size to return
     * @return a array of size {minimal size; computed bits on 32bit divided by 8}
     */
    public static byte[] toByteArray(int value, int minimalSize) {
        // Never fewer bytes than the value needs, and never more than four. A minimalSize above 4
        // makes copyOfRange fail. 0x1234 with minimalSize 1 gives {0x12, 0x34}; with minimalSize 3
        // it gives {0x00, 0x12, 0x34}.
        int minimalSizeMaximize = Math.max(minimalSize, octalSize(value));
        byte[] result = new byte[BYTE_LONG_COUNT];
        int tempValue = value;
        /* filling up arrays */
        for (int i = result.length - 1; i >= 0; i--) {
            // Filled from the last index backwards, so the array is big-endian.
            result[i] = (byte) (tempValue & WEAKEST_BYTE);
            // moving to next weakest byte
            tempValue >>= BYTE_BIT_COUNT;
        }
        // copying into a smaller array
        byte[] finalResult = Arrays.copyOfRange(result, BYTE_LONG_COUNT - minimalSizeMaximize, BYTE_LONG_COUNT);
        return finalResult;
    }

    /**
     * Returns hexadecimal array (concatenated as bytes) of this string (string must have a even length). "0102" is
     * equal to { 0x01, 0x02 }
     * 
     * @param hexaString
     *            string to encode
     * @return array of hexadecimal value equivalent to ascii hexa
     */
    public static byte[] fromHex(String hexaString) {

        byte currentNibble;
        int lengthOfHexaString = hexaString.length();
        // add one step to have order of magnitude without considering the (lengthOfHexaString%2 = 1)
        byte hex[] = new byte[(lengthOfHexaString / 2) + (lengthOfHexaString % 2)];
        // With an odd length, the last character becomes the high nibble of the final byte: "ABC"
        // gives {0xAB, 0xC0}.
        for (int i = 0; i < lengthOfHexaString; i++) {
            currentNibble = fromHex((byte) hexaString.charAt(i));
            // for each nibble, if it's even, shift value of four bits to make room for the next on the odd number
            if (i % 2 == 0) {
                hex[i / 2] = (byte) (currentNibble << 4);
            } else {
                // The low nibble lands on four zero bits, so adding equals OR-ing.
                hex[i / 2] += currentNibble;
            }
        }
        return hex;
    }

    /**
     * Convert the byte character memory representation into 4-bits-binary value encapsulated into a byte. It is a
     * certitude that these representations are either {0x00,0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08,0x09,0x0A,0x0B,
     * 0x0C,0x0D,0x0E,0x0F}
     * 
     * @param asciiCode
     *            the byte coding the character code into ascii
     * @return 0x00 up to 0x0f value which is the bits sipposed to be written
     */
    public static byte fromHex(byte asciiCode) {
        byte result;
        // Both cases are accepted here, though toHex only emits uppercase.
        if (asciiCode >= '0' && asciiCode <= '9') {
            result = (byte) (asciiCode - '0');
        } else if (asciiCode >= 'A' && asciiCode <= 'F') {

            result = (byte) (asciiCode - 'A' + HEXA_A_VALUE);
        } else if (asciiCode >= 'a' && asciiCode <= 'f') {
            result = (byte) (asciiCode - 'a' + HEXA_A_VALUE);
        } else {
            throw new IllegalArgumentException("byte " + asciiCode + " is not an hexadecimal value (0x0 to 0xF)");
        }
        return result;
    }

    /**
     * Puts a string representation of the long value into a desired length. if the representation is shorter than the
     * desired length, '0' characters are inserted until the desired length is reached
     * 
     * @param value
     *            the long value to convert into a decimal String
     * @param minLength
     *            the desired size
     * @return the String representation with the desired length
     */
    public static String toDec(long value, int minLength) {
        // No padding when minLength is not larger than the digit count, and no truncation:
        // toDec(42, 5) = "00042".
        if (0 > value) {
            throw new IllegalArgumentException("Negative Value not supported");
        }
        StringBuilder result = new StringBuilder();
        String valueString = Long.toString(value);
        // we compute the number of zero to prepend by computing the length difference
        int toAdd = minLength - valueString.length();
        for (int i = 0; i < toAdd; i++) {
            result.append('0');
        }
        result.append(valueString);
        return result.toString();
    }

    /**
     * Converts a binary String to a hexadecimal String using groups of four bits.
     * 
     * @param binaryValue
     * @return
     */
    public static String toHexStringFromBinary(String binaryValue) {
        String finalResult;
        if (null == binaryValue) {
            finalResult = null;
        } else {
            int length = binaryValue.length();
            // One hex digit per started group of four bits, e.g. 10 bits give 3 digits. Characters
            // other than '0'/'1' make Long.parseLong throw NumberFormatException.
            int resultLength = (int) Math.ceil(length / HEXA_BIT_COUNT);
            // if we have a Long max compatible big length
            if (0 == length) {
                finalResult = "";
            } else if (length < MAX_LENGTH_BINARY_TO_LONG) {
                finalResult = toHexString(Long.parseLong(binaryValue, 2), resultLength);

            } else {
                // parsing String has to be cut into binary Strings of at most 40 bits
                StringBuilder result = new StringBuilder();
                // Longer strings are split into a head of at most 40 bits and a recursively converted
                // tail whose length is a multiple of four, so nibbles stay aligned.
                // The head is not padded; its leading zeros are those of the whole string and are
                // restored by the insert loop below.
                int headLength = MAX_LENGTH_BINARY_TO_LONG - (4 - length % 4) % 4;
                result.append(toHexString(Long.parseLong(binaryValue.substring(0, headLength), 2)));
                result.append(toHexStringFromBinary(binaryValue.substring(headLength, length)));
                for (int j = result.length(); j < resultLength; j++) {
                    result.insert(0, '0');
                }
                finalResult = result.toString();
            }
        }
        return finalResult;
    }

    /**
     * Transformes "11010101..." into "1010001010..."<br>
     * the gap between inserted '0' is aligned, i.e. the length size must be a multiple of insertZeroGap to be
     * significant, else the zeros to insert in the end is determined by the size of the valeur01.
     * 
     * @param valeur01
     *            the value so transform
     * @param insertZeroGap
     *            the gap between '0' to insert
     * @return
     */
    public static String insertIntoBinary(String valeur01, int insertZeroGap) {
        // The offset equals the gap, so the first '0' follows the first full group instead of
        // standing at position 0.
        return insertIntoBinary(valeur01, insertZeroGap, insertZeroGap);
    }

    /**
     * Inserts a bundle of '0' into a binary String for each insertAtGap characters
     * 
     * @param valeur01
     *            the initiale String to transform
     * @param offset
     *            the offset for first insertion to be done
     * @param insertZeroGap
     *            the gap between '0'(s) to insert
     * @return the transformed String
     */
    public static String insertIntoBinary(String valeur01, int offset, int insertZeroGap) {
        if (null == valeur01) {
            return (null);
        }
        if (insertZeroGap <= 0) {
            throw new IllegalArgumentException("gap between '0' must be greater than 0");
        }

        // this is the length of the value between each 0 inserted and the length of the future final sring
        int finalLength = valeur01.length() + (valeur01.length() / insertZeroGap);
        StringBuilder stringBuilder = new StringBuilder(valeur01);
        for (int i = offset; i < finalLength; i = i + (insertZeroGap + 1)) {
            // for each final 0-bit sized group, insert a 0 bit
            stringBuilder.insert(i, '0');
        }
        return stringBuilder.toString();

    }

    /**
     * Convert a sequence of hexadecimal characters into a binary representation, using 4 bit representation for each
     * hexadecimal character
     * 
     * @param hexValue
     *            the Hexadecimal String to transform
     * @return the binary representation of this string
     */
    public static String toBinaryFromHex(String hexValue) {
        if (null == hexValue) {
            return (null);
        }
        StringBuilder stringBuilder = new StringBuilder(hexValue.length() * (int) HEXA_BIT_COUNT);

        // Each character expands to exactly four bits: "A3" gives "10100011". Non-hex characters
        // throw.
        for (byte c : hexValue.getBytes()) {
            // convert number
            String binary = Long.toBinaryString(fromHex(c));
            // insert 0
            for (int i = binary.length(); i < HEXA_BIT_COUNT; i++) {
                stringBuilder.append('0');
            }
            stringBuilder.append(binary);
        }
        return stringBuilder.toString();
    }

    /**
     * Logic or operation on two binary String
     * 
     * @param paramA
     *            operand 1
     * @param paramB
     *            operand 2
     * @return a binary representation of paramA | paramB
     */
    public static String orOperand(String paramA, String paramB) {
        if (null == paramA || null == paramB) {
            throw new IllegalArgumentException("String must not be not null a=" + paramA + " and b=" + paramB);
        }
        // lengths must be equals
        if (paramA.length() != paramB.length()) {
            throw new IllegalArgumentException("arguments must have same length. First argument is " + paramA
                    + " second is " + paramB);
        }
        StringBuilder result = new StringBuilder(paramA.length());
        for (int i = 0; i < paramA.length(); i++) {
            // checking for each character, if either is '1', return as '1'
            if ('1' == paramA.charAt(i) || '1' == paramB.charAt(i)) {
                result.append('1');
            } else {
                result.append('0');
            }
        }
        return result.toString();
    }

    /**
     * Computes the next number module 8
     * 
     * @param number
     *            the upper limit toEnd
     * @return the next possible number yuo can add for modilo 8
     */
    public static int computeNextModulo8(int number) {
        int tempNumber = number;
        // incréments number unit one by one
        while (tempNumber % 8 != 0) {
            tempNumber++;
        }
        return tempNumber;
    }

    /**
     * Computes the previous number (<= actual number) module 8
     * 
     * @param number
     *            the upper limit to Start
     * @return the next possible number yuo can add for modilo 8
     */
    public static int computePreviousModulo8(int number) {
        int tempNumber = number;
        // decrements number unit one by one
        while (tempNumber % 8 != 0) {
            tempNumber--;
        }
        return tempNumber;
    }

    /**
     * Complement the number , defined by its maximum length, by 1s
     * 
     * @param numberToComplate
     * @param length
     * @return
     */
    public static int binaryComplement(int numberToComplate, int length) {
        // Only the lowest length bits are flipped and higher bits are kept: 0b0101 with length 4
        // gives 0b1010.
        int tempValue = 0;
        // complementing value with 1s and returning.
        tempValue = numberToComplate ^ ((int) Math.pow(2, length) - 1);
        return tempValue;
    }
}

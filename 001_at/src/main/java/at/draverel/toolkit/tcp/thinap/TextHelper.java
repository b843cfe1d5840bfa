/*
 * Helpers for building and parsing text headers. addHeader appends one key-value line. The
 * converters parse strings, log any failure and return null instead of throwing.
 */
package at.draverel.toolkit.tcp.thinap;

import at.draverel.toolkit.log.ESLLogger;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class TextHelper {
	static ESLLogger logger = ESLLogger.getLogger(TextHelper.class);

	/**
	 * Example: addHeader(stb, "Count", 5) appends "Count: 5\r\n".
	 */
	public static void addHeader(StringBuffer stb, String key, String value) {
		stb.append(key).append(TextConstants.KEY_VALUE_SEPARATOR)
			.append(value).append(TextConstants.NEW_LINE);
	}

	public static void addHeader(StringBuffer stb, String key, int value) {
		addHeader(stb, key, Integer.toString(value));
	}

	/**
	 * Odd length or non-hex characters raise DecoderException, which is caught, so the result is
	 * null; a null string throws from toCharArray.
	 */
	public static byte[] convertToByteArray(String hexData) {
		byte[] result = null;

		try {
			result = Hex.decodeHex(hexData.toCharArray());
		}
		catch (DecoderException de) {
			logger.error(de.getMessage());
		}

		return result;
	}

	/**
	 * Splits on commas without trimming; String.split drops trailing empty entries, so "a,b,"
	 * gives two items.
	 */
	public static String[] splitUp(String listedValues) {
		return listedValues.split(",");
	}

	/**
	 * Null, empty or out-of-range input throws NumberFormatException, which yields null here.
	 */
	public static Long convertToLong(String decNum) {
		Long result = null;

		try {
			result = Long.parseLong(decNum, 10);
		}
		catch (NumberFormatException nfe) {
			logger.error(nfe.getMessage());
		}

		return result;
	}

	public static Integer convertToInt(String decNum) {
		Integer result = null;

		try {
			result = Integer.parseInt(decNum, 10);
		}
		catch (NumberFormatException nfe) {
			logger.error(nfe.getMessage());
		}

		return result;
	}

    /**
     * Parses base 16, so "ff" gives 255; a leading sign is accepted, but a "0x" prefix is not.
     */
    public static Integer convertToIntFromHex(String hexNum) {
        Integer result = null;

        try {
            result = Integer.parseInt(hexNum, 16);
        }
        catch (NumberFormatException nfe) {
            logger.error(nfe.getMessage());
        }

        return result;
    }

	public static Short convertToShort(String decNum) {
		Short result = null;

		try {
			result = Short.parseShort(decNum, 10);
		}
		catch (NumberFormatException nfe) {
			logger.error(nfe.getMessage());
		}

		return result;
	}

	public static Byte convertToByte(String decNum) {
		Byte result = null;

		try {
			result = Byte.parseByte(decNum, 10);
		}
		catch (NumberFormatException nfe) {
			logger.error(nfe.getMessage());
		}

		return result;
	}
}

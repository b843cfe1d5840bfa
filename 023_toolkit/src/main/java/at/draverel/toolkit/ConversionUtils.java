/*
 * Converts between byte counts and megabyte or kilobyte strings, between minutes and milliseconds,
 * and from strings to booleans.
 */
package at.draverel.toolkit;

import org.apache.commons.lang.BooleanUtils;

public class ConversionUtils {

	private static final String MEGABYTE_SUFFIX = " MB";
	private static final String KILOBYTE_SUFFIX = " kB";

	public static String toMegaByte(long bytes) {
		long megaBytes = bytes / 1024 / 1024;
		return String.format("%d%s", megaBytes, MEGABYTE_SUFFIX);
	}

	public static String toKiloByte(long bytes) {
		long kiloBytes = bytes / 1024;
		return String.format("%d%s", kiloBytes, KILOBYTE_SUFFIX);
	}

	public static String toHumanReadableBytes(long bytes) {
		// Exactly 1,048,576 bytes is not above the threshold, so it prints as "1024 kB". Both
		// units truncate their result.
		if (bytes > 1024 * 1024) {
			return toMegaByte(bytes);
		} else {
			return toKiloByte(bytes);
		}
	}

	public static long toByte(String megaByteString) {
		// "5 MB" gives 5,242,880. The suffix is removed only together with its leading space.
		long megaBytes = Long.parseLong(megaByteString.trim().replace(MEGABYTE_SUFFIX, ""));
		return megaBytes * 1024 * 1024;
	}

	public static long toMillis(int minutes) {
		return minutes * 60L * 1000;
	}

	public static boolean toBoolean(String str) {
		// Numeric text is true when it is nonzero. Any other text falls back to BooleanUtils
		// string rules.
		try {
			int intValue = Integer.valueOf(str);
			return BooleanUtils.toBoolean(intValue);
		} catch (NumberFormatException exc) {
			return BooleanUtils.toBoolean(str);
		}
	}
}

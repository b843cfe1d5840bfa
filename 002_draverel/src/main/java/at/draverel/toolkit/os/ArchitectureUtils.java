/*
 * Computes two flags once, at class load, by case-insensitive substring checks on the JVM's
 * os.arch value.
 */
package at.draverel.toolkit.os;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

public class ArchitectureUtils {

	public static final boolean IS_ARCH_ARM = StringUtils.containsIgnoreCase(SystemUtils.OS_ARCH, "arm");
	/**
	 * Any architecture string containing "64", such as amd64 or aarch64, counts as 64-bit.
	 */
	public static final boolean IS_64_BIT = StringUtils.containsIgnoreCase(SystemUtils.OS_ARCH, "64");
	
}

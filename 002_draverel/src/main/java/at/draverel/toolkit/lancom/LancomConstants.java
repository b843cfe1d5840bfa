/*
 * Precompiled regex patterns for the "set ok:" marker and the password-changed notice.
 */
package at.draverel.toolkit.lancom;

import java.util.regex.Pattern;

public class LancomConstants {

	public static final Pattern SET_OK = Pattern.compile("set ok:");
	public static final Pattern PASSWORD_CHANGED = Pattern.compile("Password has been changed");

}

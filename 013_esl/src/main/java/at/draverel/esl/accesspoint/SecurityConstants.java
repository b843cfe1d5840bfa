/*
 * Holds a security-related string constant for the access point package.
 */
package at.draverel.esl.accesspoint;

public class SecurityConstants {

	public static final String PSK_PASSPHRASE = "PSK_PASSPHRASE_PLACEHOLDER";

}

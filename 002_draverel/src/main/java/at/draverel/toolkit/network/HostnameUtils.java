/*
 * Checks a string against host-name syntax: dot-separated labels of letters and digits with inner
 * hyphens or underscores, each label at most 63 characters, at most 255 characters overall, and at
 * least one letter, hyphen or underscore somewhere.
 */
package at.draverel.toolkit.network;

public class HostnameUtils {

    private static final String ONE_ALPHA = "(.)*((\\p{Alpha})|[-]|[_])(.)*";
    private static final String HOST_IDENTIFIER = "((\\p{Alnum})([_]|[-]|(\\p{Alnum}))*(\\p{Alnum}))|(\\p{Alnum})";
    private static final String HOSTNAME_RULE = "("+HOST_IDENTIFIER+")((\\.)("+HOST_IDENTIFIER+"))*";

    public static boolean isValidHostname(String hostname, boolean allowEmpty) {

        // With allowEmpty, null and "" are accepted before any pattern check; without it they are
        // rejected.
        if ( !allowEmpty ) {
            if ( hostname == null || hostname.isEmpty() ) {
                return false;
            }
        } else if ( hostname == null || hostname.isEmpty() ) {
            return true;
        }
        String[] splittedHostname = hostname.split("\\.");
        for ( String hostnamePart : splittedHostname ) {
            if ( hostnamePart.length() > 63 ) {
                return false;
            }
        }

        if (hostname == null || hostname.length() > 255) {
            return false;
        } else if (!hostname.matches(HOSTNAME_RULE) || !hostname.matches(ONE_ALPHA) ) {
            return false;
        } else if (hostname.length() > 255) {
            return false;
        } else if (!hostname.matches(HOSTNAME_RULE) || !hostname.matches(ONE_ALPHA)) {
            return false;
        }
        return true;
    }

}

/*
 * Splits an access point address given as host or host:port into a ParseResult, filling in the
 * access point type's default port when no port is given. The two-argument parse treats null or
 * empty input as a failure, and the three-argument form can accept it. The access point id is only
 * used to look up the default port.
 */
package at.draverel.esl.core.accesspoint;

import org.apache.commons.lang.StringUtils;

public class AccessPointHelper {

    /**
     * Starts as ok with a null address and port -1. Failing branches only clear isOk, so a failed
     * result may still hold the address and port parsed so far.
     */
    public static class ParseResult {
        public boolean isOk = true;
        public String address = null;
        public Integer port = -1;
    }

    /**
     * Same as the three-argument form with empty addresses rejected.
     */
    public static ParseResult parse(int accessPointId, String address) {
        return parse(accessPointId, address, false);
    }

    public static ParseResult parse(int accessPointId, String address, boolean emptyAddressAllowed) {
        final ParseResult result = new ParseResult();

        if (address == null) {
            result.isOk = emptyAddressAllowed;
            result.address = "";
            result.port = -1;
        } else {
            // Keeps empty tokens, so ":80" yields ["", "80"] and fails below, and "a:b:c" yields
            // three tokens.
            final String[] splitted = StringUtils.splitPreserveAllTokens(address, ":");
            if (splitted.length == 1) { // port ommitted
                if (!splitted[0].isEmpty()) {
                    result.address = splitted[0];
                    // "host" alone takes the default port for this id's type, for example 7353 for
                    // LANCOM.
                    result.port = AccessPointTypeMapping.getType(accessPointId).getDefaultPort();
                } else {
                    result.isOk = false;
                }
            } else if (splitted.length == 2) {
                if (!splitted[0].isEmpty()) {
                    result.address = splitted[0];
                    try {
                        result.port = Integer.valueOf(splitted[1]);
                        // "host:70000" fails here but keeps address "host" and port 70000 in the
                        // result.
                        if (result.port < 0 || result.port > 65535)
                            result.isOk = false;
                    } catch (NumberFormatException nme) {
                        result.isOk = false;
                    }
                } else {
                    result.isOk = false;
                }
            } else {
                // Three or more tokens fail. Only "" splits into no tokens and lands here, where
                // it is ok only if empty addresses are allowed, with address "" and port -1.
                if (StringUtils.isNotBlank(address)) {
                    result.isOk = false;
                } else {
                    result.isOk = emptyAddressAllowed;
                    result.address = "";
                    result.port = -1;
                }
            }
        }

        return result;
    }

}

/*
 * Maps each introduction response code to the exact string sent on the wire, and back again.
 */
package at.draverel.toolkit.tcp.thinap.text;

public enum OutboundIntroductionResponseCode {
    SUCCESS("SUCCESS"),
    ERROR_PROTOCOL_VERSION("ERROR_PROTOCOL_VERSION"),
    ERROR_RETRY_LATER("ERROR_RETRY_LATER"),
    ERROR_AP_NOT_REGISTERED("ERROR_AP_NOT_REGISTERED");

    private final String text;

    OutboundIntroductionResponseCode(String text) { this.text = text; }

    private boolean matches(String other) { return text.equals(other); }

    public String getText() { return text; }

    /**
     * Does a linear, case-sensitive exact match and returns null for unknown text or null input;
     * the response packet treats that null as a failed header.
     */
    static OutboundIntroductionResponseCode from(String text) {
        OutboundIntroductionResponseCode code = null;

        for(OutboundIntroductionResponseCode temp : OutboundIntroductionResponseCode.values()) {
            if(temp.matches(text)) {
                code = temp;
                break;
            }
        }

        return code;
    }
}

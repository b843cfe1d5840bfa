/*
 * Lists the response codes an introduction response can carry, each with the header text it is
 * written and read as. For every constant that text equals the constant's name.
 */
package at.draverel.toolkit.tcp.thinap.text;

public enum IntroductionResponseCode {

    SUCCESS("SUCCESS"),

    ERROR_CONTROL_CHANNEL_NOT_ALLOWED("ERROR_CONTROL_CHANNEL_NOT_ALLOWED"),

    ERROR_CONTROL_CHANNEL_ESTABLISHED("ERROR_CONTROL_CHANNEL_ESTABLISHED"),

    ERROR_SLOT_CHANNEL_ESTABLISHED("ERROR_SLOT_CHANNEL_ESTABLISHED"),

    ERROR_NO_CONTROL_CHANNEL("ERROR_NO_CONTROL_CHANNEL"),

    WAITING_FOR_INITIAL_CONFIG_UPDATE("WAITING_FOR_INITIAL_CONFIG_UPDATE"),

    ERROR_PROTOCOL_VERSION("ERROR_PROTOCOL_VERSION");

    private final String text;

    IntroductionResponseCode(String text) {
        this.text = text;
    }

    private boolean matches(String other) {
        return text.equals(other);
    }

    public String getText() {
        return text;
    }

    /**
     * Scans the constants in order with a case-sensitive comparison and returns null when no text
     * matches, including for null input.
     */
    static IntroductionResponseCode from(String text) {
        IntroductionResponseCode code = null;
        for (IntroductionResponseCode temp : IntroductionResponseCode.values()) {
            if (temp.matches(text)) {
                code = temp;
                break;
            }
        }
        return code;
    }

}

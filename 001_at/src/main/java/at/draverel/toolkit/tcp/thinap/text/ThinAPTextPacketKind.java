/*
 * Names the kind of text packet given on the start line, with UNKNOWN as the fallback for anything
 * unrecognised.
 */
package at.draverel.toolkit.tcp.thinap.text;

public enum ThinAPTextPacketKind {
    REQUEST("REQUEST"),
    RESPONSE("RESPONSE"),
    ONE_WAY("ONE_WAY"),
    UNKNOWN("");

    private final String text;

    ThinAPTextPacketKind(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Does an exact, case-sensitive match on the wire text; null or unmatched input yields UNKNOWN
     * rather than null.
     */
    public static ThinAPTextPacketKind from(String packetKindStr) {
        ThinAPTextPacketKind kind = UNKNOWN;

        for(ThinAPTextPacketKind temp : ThinAPTextPacketKind.values()) {
            if(temp.text.equals(packetKindStr)) {
                kind = temp;
                break;
            }
        }

        return kind;
    }
}

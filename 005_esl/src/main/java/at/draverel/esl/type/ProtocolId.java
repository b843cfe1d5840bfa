/*
 * Maps a label protocol family to a small identifier, and finds the family encoded in a version
 * number.
 */
package at.draverel.esl.type;

public enum ProtocolId
{
    /**
     * The constants are referenced by qualified name because they are compile-time constants
     * declared below the enum values.
     */
    RETAIL(ProtocolId.PROTOCOL_ID_RETAIL),
    PRO(ProtocolId.PROTOCOL_ID_CONSUMER),
    PROFILES(ProtocolId.PROTOCOL_ID_PROFILES),

    UNKNOWN(15);

    public static final int PROTOCOL_ID_CONSUMER = 1;
    public static final int PROTOCOL_ID_RETAIL = 0;
    public static final int PROTOCOL_ID_PROFILES = 2;

    private final int identifier;

    private ProtocolId(int identifier) {
        this.identifier = identifier;
    }

    public int getIdentifier() {
        return identifier;
    }

    /**
     * Matches when version equals protocolVersion with the identifier shifted left by two bits
     * OR-ed in. For example, protocolVersion 1 with PRO (1) gives 1 | 4 = 5, so fromVersion(1, 5)
     * returns PRO. If nothing matches, the result is UNKNOWN.
     */
    public static ProtocolId fromVersion(int protocolVersion, int version) {
        for (ProtocolId protocolId : values())
        {
            if (version == (protocolVersion | (protocolId.getIdentifier() << 2))) {
                return protocolId;
            }
        }
        return UNKNOWN;
    }
}

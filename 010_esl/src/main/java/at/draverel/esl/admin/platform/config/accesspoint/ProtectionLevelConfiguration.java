/*
 * Wraps a single immutable protection level, defaulting to NORMAL when built without arguments.
 */
package at.draverel.esl.admin.platform.config.accesspoint;

public class ProtectionLevelConfiguration {
    private static final ProtectionLevel DEFAULT_PROTECTION_LEVEL = ProtectionLevel.NORMAL;
    private final ProtectionLevel protectionLevel;

    public ProtectionLevelConfiguration() {
        this(DEFAULT_PROTECTION_LEVEL);
    }

    /**
     * Stores the given level unchanged.
     */
    public ProtectionLevelConfiguration(final ProtectionLevel protectionLevel) {
        this.protectionLevel = protectionLevel;
    }

    public ProtectionLevel getProtectionLevel() {
        return protectionLevel;
    }

}

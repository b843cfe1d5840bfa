/*
 * Enumerates licence modes, and each constant overrides every abstract method to return a fixed
 * numeric limit or an on/off flag, so callers ask the mode instead of comparing constants. Two
 * checks depend on an argument: the label type and the access point type. getName returns the
 * constant's name, and fromString turns such a name back into a constant, also mapping the legacy
 * name "CONSUMER" to RETAIL. Any abstract method added later needs an override in all five
 * constants.
 */
package at.draverel.esl.licencing;

import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.labeltype.LabelType;

public enum FeatureMode {

    // Don't rename the constants: they are written via toString and parsed back via valueOf
    NONE {

        @Override
        public int getMaxIntegrationLevel() {
            return 3;
        }

        @Override
        public int getMaxAccessPointsAllowed() {
            return 0;
        }

        @Override
        public int getMaxLabelsAllowed() {
            return 0;
        }

        @Override
        public int getMaxArticlesAllowed() {
            return 0;
        }

        @Override
        public boolean isColorsAllowed() {
            return false;
        }

        @Override
        public boolean isThinAccessPointModeAllowed() {
            return false;
        }

        @Override
        public boolean isThickAccessPointModeAllowed() {
            return false;
        }

        @Override
        public boolean isUnrestrictedSyncAllowed() {
            return false;
        }

        @Override
        public boolean isRegistrationWithLabelIdAllowed() {
            return false;
        }

        @Override
        public boolean isAlternateRegistrationCodeRequired() {
            return false;
        }

        @Override
        public boolean isUnencryptedCommunicationAllowed() {
            return true;
        }

        @Override
        public boolean isPluginsAllowed() {
            return true;
        }

        @Override
        public boolean isRenderingEngineAvailable() {
            return false;
        }

        @Override
        public boolean isLabelTypeAllowed(LabelType labelType) {
            return false;
        }

        @Override
        public boolean isLabelFromLegacyBlacklistAllowed() {
            return false;
        }

        @Override
        public boolean isAccessPointTypeAllowed(AccessPointType accessPointType) {
            return false;
        }

        @Override
        public boolean isAcceptAllLabelsModeAllowed() {
            return false;
        }

    },
    /**
     * The only constant with non-zero count limits: 1 access point, 5 labels and 100 articles.
     * Every other answer is the same as RETAIL's.
     */
    DEMO {

        @Override
        public int getMaxIntegrationLevel() {
            return 3;
        }

        @Override
        public int getMaxAccessPointsAllowed() {
            return 1;
        }

        @Override
        public int getMaxLabelsAllowed() {
            return 5;
        }

        @Override
        public int getMaxArticlesAllowed() {
            return 100;
        }

        @Override
        public boolean isColorsAllowed() {
            return true;
        }

        @Override
        public boolean isThinAccessPointModeAllowed() {
            return true;
        }

        @Override
        public boolean isThickAccessPointModeAllowed() {
            return true;
        }

        @Override
        public boolean isUnrestrictedSyncAllowed() {
            return true;
        }

        @Override
        public boolean isRegistrationWithLabelIdAllowed() {
            return true;
        }

        @Override
        public boolean isAlternateRegistrationCodeRequired() {
            return false;
        }

        @Override
        public boolean isUnencryptedCommunicationAllowed() {
            return true;
        }

        @Override
        public boolean isPluginsAllowed() {
            return true;
        }

        @Override
        public boolean isRenderingEngineAvailable() {
            return true;
        }

        @Override
        public boolean isLabelTypeAllowed(LabelType labelType) {
            return true;
        }

        @Override
        public boolean isLabelFromLegacyBlacklistAllowed() {
            return true;
        }

        @Override
        public boolean isAccessPointTypeAllowed(AccessPointType accessPointType) {
            // Only the SIMULATED type is refused; any other value, including null, compares
            // unequal and is allowed.
            return accessPointType != AccessPointType.SIMULATED;
        }

        @Override
        public boolean isAcceptAllLabelsModeAllowed() {
            return false;
        }

    },
    /**
     * Matches DEMO in every flag, the integration level and the access point check, and differs
     * only in its three count limits, which are 0. fromString also returns this constant for
     * "CONSUMER".
     */
    RETAIL {
        @Override
        public int getMaxIntegrationLevel() {
            return 3;
        }

        @Override
        public int getMaxAccessPointsAllowed() {
            return 0;
        }

        @Override
        public int getMaxLabelsAllowed() {
            return 0;
        }

        @Override
        public int getMaxArticlesAllowed() {
            return 0;
        }

        @Override
        public boolean isColorsAllowed() {
            return true;
        }

        @Override
        public boolean isThinAccessPointModeAllowed() {
            return true;
        }

        @Override
        public boolean isThickAccessPointModeAllowed() {
            return true;
        }

        @Override
        public boolean isUnrestrictedSyncAllowed() {
            return true;
        }

        @Override
        public boolean isRegistrationWithLabelIdAllowed() {
            return true;
        }

        @Override
        public boolean isAlternateRegistrationCodeRequired() {
            return false;
        }

        @Override
        public boolean isUnencryptedCommunicationAllowed() {
            return true;
        }

        @Override
        public boolean isPluginsAllowed() {
            return true;
        }

        @Override
        public boolean isRenderingEngineAvailable() {
            return true;
        }

        @Override
        public boolean isLabelTypeAllowed(LabelType labelType) {
            return true;
        }

        @Override
        public boolean isLabelFromLegacyBlacklistAllowed() {
            return true;
        }

        @Override
        public boolean isAccessPointTypeAllowed(AccessPointType accessPointType) {
            return accessPointType != AccessPointType.SIMULATED;
        }

        @Override
        public boolean isAcceptAllLabelsModeAllowed() {
            return false;
        }
    },
    /**
     * The only mode with integration level 1 and the only one that forbids unencrypted
     * communication. It allows thin but not thick access point mode and refuses unrestricted sync.
     */
    OEM_LANCOM {

        @Override
        public int getMaxIntegrationLevel() {
            return 1;
        }

        @Override
        public int getMaxAccessPointsAllowed() {
            return 0;
        }

        @Override
        public int getMaxLabelsAllowed() {
            return 0;
        }

        @Override
        public int getMaxArticlesAllowed() {
            return 0;
        }

        @Override
        public boolean isColorsAllowed() {
            return true;
        }

        @Override
        public boolean isThinAccessPointModeAllowed() {
            return true;
        }

        @Override
        public boolean isThickAccessPointModeAllowed() {
            return false;
        }

        @Override
        public boolean isUnrestrictedSyncAllowed() {
            return false;
        }

        @Override
        public boolean isRegistrationWithLabelIdAllowed() {
            return true;
        }

        @Override
        public boolean isAlternateRegistrationCodeRequired() {
            return false;
        }

        @Override
        public boolean isUnencryptedCommunicationAllowed() {
            return false;
        }

        @Override
        public boolean isPluginsAllowed() {
            return true;
        }

        @Override
        public boolean isRenderingEngineAvailable() {
            return true;
        }

        @Override
        public boolean isLabelTypeAllowed(LabelType labelType) {
            // The only override that dereferences labelType, so a null argument throws
            // NullPointerException here and nowhere else.
            return !labelType.isHidden();
        }

        @Override
        public boolean isLabelFromLegacyBlacklistAllowed() {
            return true;
        }

        @Override
        public boolean isAccessPointTypeAllowed(AccessPointType accessPointType) {
            // Exactly one access point type passes, so null and every other type, SIMULATED
            // included, return false.
            return accessPointType == AccessPointType.LANCOM;
        }

        @Override
        public boolean isAcceptAllLabelsModeAllowed() {
            return false;
        }

    },
    /**
     * Allows every flag, every label type and every access point type, including SIMULATED, and is
     * the only mode with accept-all-labels mode enabled. Its count limits are 0, as in every mode
     * except DEMO.
     */
    DEVELOPMENT {

        @Override
        public int getMaxIntegrationLevel() {
            return 3;
        }

        @Override
        public int getMaxAccessPointsAllowed() {
            return 0;
        }

        @Override
        public int getMaxLabelsAllowed() {
            return 0;
        }

        @Override
        public int getMaxArticlesAllowed() {
            return 0;
        }

        @Override
        public boolean isColorsAllowed() {
            return true;
        }

        @Override
        public boolean isThinAccessPointModeAllowed() {
            return true;
        }

        @Override
        public boolean isThickAccessPointModeAllowed() {
            return true;
        }

        @Override
        public boolean isUnrestrictedSyncAllowed() {
            return true;
        }

        @Override
        public boolean isRegistrationWithLabelIdAllowed() {
            return true;
        }

        @Override
        public boolean isAlternateRegistrationCodeRequired() {
            return false;
        }

        @Override
        public boolean isUnencryptedCommunicationAllowed() {
            return true;
        }

        @Override
        public boolean isPluginsAllowed() {
            return true;
        }

        @Override
        public boolean isRenderingEngineAvailable() {
            return true;
        }

        @Override
        public boolean isLabelTypeAllowed(LabelType labelType) {
            return true;
        }

        @Override
        public boolean isLabelFromLegacyBlacklistAllowed() {
            return true;
        }

        @Override
        public boolean isAccessPointTypeAllowed(AccessPointType accessPointType) {
            // Accepts null as well, because the argument is never inspected.
            return true;
        }

        @Override
        public boolean isAcceptAllLabelsModeAllowed() {
            // No other constant returns true here.
            return true;
        }

    };

    /**
     * No constant overrides toString, so this returns the declared name, for example "OEM_LANCOM",
     * which fromString maps back to the same constant.
     */
    public String getName() {
        return toString();
    }

    /**
     * 3 in every mode except OEM_LANCOM, which returns 1.
     */
    public abstract int getMaxIntegrationLevel();

    /**
     * This and the next two limits are non-zero only in DEMO.
     */
    public abstract int getMaxAccessPointsAllowed();

    public abstract int getMaxLabelsAllowed();

    public abstract int getMaxArticlesAllowed();

    public abstract boolean isColorsAllowed();

    public abstract boolean isThinAccessPointModeAllowed();

    public abstract boolean isThickAccessPointModeAllowed();

    public abstract boolean isUnrestrictedSyncAllowed();

    public abstract boolean isRegistrationWithLabelIdAllowed();

    /**
     * Every one of the five constants returns false.
     */
    public abstract boolean isAlternateRegistrationCodeRequired();

    /**
     * True in every mode except OEM_LANCOM.
     */
    public abstract boolean isUnencryptedCommunicationAllowed();

    /**
     * Every one of the five constants returns true.
     */
    public abstract boolean isPluginsAllowed();

    public abstract boolean isRenderingEngineAvailable();

    public abstract boolean isLabelTypeAllowed(LabelType labelType);

    public abstract boolean isLabelFromLegacyBlacklistAllowed();

    public abstract boolean isAccessPointTypeAllowed(AccessPointType accessPointType);

    public abstract boolean isAcceptAllLabelsModeAllowed();

    /**
     * fromString("DEMO") returns DEMO, and fromString("CONSUMER") returns RETAIL. valueOf is
     * case-sensitive, so "demo" throws IllegalArgumentException. A null name throws
     * NullPointerException from the equals call before valueOf is reached.
     */
    public static FeatureMode fromString(String name) {
        if (name.equals("CONSUMER")) {
            return RETAIL;
        } else {
            return FeatureMode.valueOf(name);
        }
    }

}

package at.draverel.esl.licencing;

import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.labeltype.LabelType;

/**
 * Every constant overrides every abstract method below, so a new method needs an implementation in
 * all five constants. Only the shown bodies decide the rules: NONE and RETAIL both return 0 for
 * every count limit, and they differ only in their boolean flags.
 */
public enum FeatureMode {

    /**
     * Every count limit is 0 and every flag is false except isPluginsAllowed. The integration
     * level stays at 3, the same as DEMO, RETAIL and DEVELOPMENT.
     */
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
            return false;
        }

        @Override
        public boolean isPluginsAllowed() {
            // This is the only flag that NONE grants.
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
     * Small fixed caps: 1 access point, 5 labels and 100 articles. All other features are granted
     * except hidden label types, SIMULATED access points and accept-all-labels mode.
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
            // The label type is dereferenced here, so a null argument throws NullPointerException.
            // NONE, RETAIL and DEVELOPMENT never touch the argument.
            return (!labelType.isHidden());
        }

        @Override
        public boolean isLabelFromLegacyBlacklistAllowed() {
            return true;
        }

        @Override
        public boolean isAccessPointTypeAllowed(AccessPointType accessPointType) {
            // Any value other than SIMULATED passes, including null.
            return (accessPointType != AccessPointType.SIMULATED);
        }

        @Override
        public boolean isAcceptAllLabelsModeAllowed() {
            return false;
        }
    },

    /**
     * The count limits are 0, the same as NONE, and colour labels are refused. All label types are
     * accepted, hidden ones included, which DEMO and OEM_LANCOM do not allow.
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
            return false;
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
            // Any value other than SIMULATED passes, including null.
            return (accessPointType != AccessPointType.SIMULATED);
        }

        @Override
        public boolean isAcceptAllLabelsModeAllowed() {
            return false;
        }
    },

    /**
     * This is the only mode with integration level 1. It also refuses thick access points,
     * unrestricted sync and unencrypted communication.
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
            return false;
        }

        @Override
        public boolean isThinAccessPointModeAllowed() {
            return true;
        }

        @Override
        public boolean isThickAccessPointModeAllowed() {
            // Only thin access point mode is open to this constant.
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
            return (!labelType.isHidden());
        }

        @Override
        public boolean isLabelFromLegacyBlacklistAllowed() {
            return true;
        }

        @Override
        public boolean isAccessPointTypeAllowed(AccessPointType accessPointType) {
            // Exactly one AccessPointType is accepted. Every other type, including SIMULATED, is
            // rejected, and so is null.
            return accessPointType == AccessPointType.LANCOM;
        }

        @Override
        public boolean isAcceptAllLabelsModeAllowed() {
            return false;
        }
    },

    /**
     * This is the only mode that allows SIMULATED access points and accept-all-labels mode. Its
     * limits, 10000 access points and 10,000,000 labels and articles, fit well within int.
     */
    DEVELOPMENT {
        @Override
        public int getMaxIntegrationLevel() {
            return 3;
        }

        @Override
        public int getMaxAccessPointsAllowed() {
            return 10000;
        }

        @Override
        public int getMaxLabelsAllowed() {
            return 10000000;
        }

        @Override
        public int getMaxArticlesAllowed() {
            return 10000000;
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
            // Every value passes, including SIMULATED and null.
            return true;
        }

        @Override
        public boolean isAcceptAllLabelsModeAllowed() {
            // No other constant returns true here.
            return true;
        }
    };

    /**
     * Max. IntegrationLevel this FeatureMode allow
     * @return max. IntegrationLevel
     */
    public abstract int getMaxIntegrationLevel();

    /**
     * Max. number of AccessPoints this FeatureMode allow
     * @return max. number of AccessPoints
     */
    public abstract int getMaxAccessPointsAllowed();

    /**
     * Max. number of Labels this FeatureMode allow
     * @return max. number of Labels
     */
    public abstract int getMaxLabelsAllowed();

    /**
     * Max. number of Articles this FeatureMode allow
     * @return max. number of Articles
     */
    public abstract int getMaxArticlesAllowed();

    /**
     * Flag to allow color labels for FeatureMode
     * @return flags if color labels allowed
     */
    public abstract boolean isColorsAllowed();

    /**
     * Flag to allow thin AccessPoints for FeatureMode
     * @return flag if thin AccessPoints allowed
     */
    public abstract boolean isThinAccessPointModeAllowed();

    /**
     * Flag to allow thick AccessPoints for FeatureMode
     * @return flag if thick AccessPoints allowed
     */
    public abstract boolean isThickAccessPointModeAllowed();

    /**
     * Flag to allow unrestricted synchronize for FeatureMode
     * @return flag if unrestricted synchronize allowed
     */
    public abstract boolean isUnrestrictedSyncAllowed();

    /**
     * Flag if registering Labels by their label id is allowed.
     * @return flag if registration with label id allowed
     */
    public abstract boolean isRegistrationWithLabelIdAllowed();

    /**
     * Flag if registration also needs an alternate registration code.
     * @return flag if alternate registration code is required
     */
    public abstract boolean isAlternateRegistrationCodeRequired();

    /**
     * Flag if AccessPoint can be attached with unencrypted connection
     * @return flag if AccessPoint can be attached unencrypted
     */
    public abstract boolean isUnencryptedCommunicationAllowed();

    /**
     * Flag if plug-ins are allowed
     * @return flag if plug-ins are allowed
     */
    public abstract boolean isPluginsAllowed();

    /**
     * Flag if rendering-engine is available
     * @return flag if rendering-engine is available
     */
    public abstract boolean isRenderingEngineAvailable();

    /**
     * Flag if this LabelType is allowed for this FeatureMode
     * @return flag if this LabelType is allowed
     */
    public abstract boolean isLabelTypeAllowed(LabelType labelType);

    /**
     * Flag if import from legacy labelBlacklist is allowed
     * @return flag if import of legacy labelBlacklist is allowed
     */
    public abstract boolean isLabelFromLegacyBlacklistAllowed();

    /**
     * Flag if this AccessPointType is allowed for this FeatureMode
     * @return flags if this AccessPointType is allowed
     */
    public abstract boolean isAccessPointTypeAllowed(AccessPointType accessPointType);

    /**
     * Flag if the mode where ALL labels are accepted as valid is allowed
     * @return flag if accept-all-labels mode is allowed
     */
    public abstract boolean isAcceptAllLabelsModeAllowed();
}

/*
 * Decision logic for USB access points. Most checks return fixed answers, so no update, init,
 * password change, operation mode change, outbound or TLS handling is ever chosen, and the RF
 * module always counts as working. Only getValidity inspects the target config.
 * commonSettingsChanged, accessPointsRequireReinit and getThinConfig read the settings stored by
 * receive, so receive must run before them; until then the field is null.
 */
package at.draverel.esl.server.provisioning.usb;

import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.decisionlogic.DecisionLogicModule;
import at.draverel.esl.server.provisioning.decisionlogic.DecisionMode;
import at.draverel.esl.server.provisioning.decisionlogic.TargetConfigValidity;
import at.draverel.esl.server.provisioning.decisionlogic.ThinSettings;
import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicFields;

public class USBDecisionLogicModule implements DecisionLogicModule {
    /**
     * Set only by receive. The cast there means settings of any other type throw
     * ClassCastException.
     */
    private USBModuleSettings settings;

    @Override
    public void receive(ModuleSpecificSettings settings) {
        this.settings = (USBModuleSettings) settings;
    }

    @Override
    public boolean isUpdateApplicable(BasicConfigHolder configUpdateGoal, BaseExtConfigHolder currentConfig) {
        return false;
    }

    @Override
    public boolean likelyHappenedAfterLastUpdate(long lastUpdateTime, BaseExtConfigHolder newCurrentConfig) {
        return false;
    }

    @Override
    public TargetConfigValidity getValidity(BasicConfigHolder targetConfig, DecisionMode mode) {
        // Without an AP id the target is never valid, whatever else is set.
        if (!targetConfig.isSet(BasicFields.AP_ID)) {
            return TargetConfigValidity.NOT_VALID;
        }

        // Centralized mode is rejected for USB access points even when an AP id is present.
        if (mode == DecisionMode.CENTRALIZED) {
            return TargetConfigValidity.NOT_VALID;
        }

        // Example: a target with only AP_ID set yields MANUAL_ID_ONLY; AP_ID plus IP_ADDRESS and
        // PORT yields MANUAL_BASIC; AP_ID plus IP_ADDRESS alone yields NOT_VALID.
        boolean manualIdOnly = targetConfig.allNonApIdFieldsNotSet();
        if (manualIdOnly) {
            return TargetConfigValidity.MANUAL_ID_ONLY;
        }

        // Address and port are both needed for a manual basic target; either one alone is invalid.
        if (targetConfig.isSet(BasicFields.IP_ADDRESS) && targetConfig.isSet(BasicFields.PORT)) {
            return TargetConfigValidity.MANUAL_BASIC;
        } else {
            return TargetConfigValidity.NOT_VALID;
        }
    }

    @Override
    public boolean canComeOnlineWithCurrentSituation(BasicConfigHolder targetConfig, BaseExtConfigHolder providedConfig) {
        return false;
    }

    @Override
    public boolean didAuthenticationFail(BaseExtConfigHolder providedConfig) {
        return false;
    }

    @Override
    public boolean doWeTryInit(BaseExtConfigHolder providedConfig) {
        return false;
    }

    @Override
    public boolean isRfModuleWorking(BaseExtConfigHolder providedConfig) {
        return true;
    }

    @Override
    public boolean commonSettingsChanged() {
        // Delegates to USBModuleSettings, whose own answer is fixed at false.
        return settings.commonSettingsChanged();
    }

    @Override
    public boolean isPasswordChangeRequired(BaseExtConfigHolder providedConfig) {
        return false;
    }

    @Override
    public boolean isInitAllowed(long lastInitTime) {
        return false;
    }

    @Override
    public boolean accessPointsRequireReinit() {
        // True only when the last calculateDifferences on the received settings found the reinit
        // settings changed.
        return settings.accessPointsRequireReinit();
    }

    @Override
    public boolean isOperationModeChangeRequired(ModuleSpecificSettings settings, BaseExtConfigHolder currentConfig) {
        return false;
    }

    @Override
    public boolean isOperationModeChangeSupported(ModuleSpecificSettings settings, AccessPointInfo apInfo) {
        return false;
    }

    @Override
    public ThinSettings getThinConfig() {
        // Thin mode comes from the reinit settings and outbound mode from the common server
        // settings. Both were read from Config when the settings object was built.
        ThinSettings thinConfig = new ThinSettings();
        thinConfig.setThinModeEnabled(settings.thinModeEnabled());
        thinConfig.setOutboundModeEnabled(settings.getServerSettings().get(CommonFields.USE_OUTBOUND_MODE).getBoolValue());

        return thinConfig;
    }

    @Override
    public boolean isOutboundModeSupported(AccessPointInfo apInfo) {
        return false;
    }

    @Override
    public boolean isTLSSupported(AccessPointInfo apInfo) {
        return false;
    }

    @Override
    public boolean hasTLSConfigChanged(ModuleSpecificSettings settings, BaseExtConfigHolder currentConfig) {
        return false;
    }

}

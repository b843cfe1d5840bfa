/*
 * Decides for the provisioning workflow whether a Lancom access point needs an update, an init or
 * a password change, from its reported LancomConfigHolder and the module settings. Most of the
 * answers are fixed, because Lancom supports no operation modes, outbound mode or TLS. receive
 * must supply settings before any method that reads them is called.
 */
package at.draverel.esl.server.provisioning.lancom;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.decisionlogic.BaseDecisionLogicModule;
import at.draverel.esl.server.provisioning.decisionlogic.DecisionLogicModule;
import at.draverel.esl.server.provisioning.decisionlogic.ThinSettings;
import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicFields;
import at.draverel.esl.server.provisioning.field.ConfigField;
import at.draverel.esl.server.provisioning.field.ConfigFieldValue;

import java.util.Map;

public class LancomDecisionLogicModule extends BaseDecisionLogicModule implements DecisionLogicModule {

    private LancomModuleSettings settings;

    @Override
    public boolean isUpdateApplicable(BasicConfigHolder configUpdateGoal, BaseExtConfigHolder currentConfig) {
        return true;
    }

    /**
     * True when no UDP port is set on the device, or when the WePaper operating flag is present
     * and true.
     */
    private boolean innerCanComenOnlineWithCurrentSituation(BasicConfigHolder targetConfig, LancomConfigHolder providedConfig) {
        return !providedConfig.isUdpPortSet() ||
                (providedConfig.isSet(LancomFields.WE_PAPER_MODULE_OPERATING) && providedConfig.get(LancomFields.WE_PAPER_MODULE_OPERATING).getBoolValue());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canComeOnlineWithCurrentSituation(BasicConfigHolder targetConfig, BaseExtConfigHolder providedConfig) {
        // With a static address, every target field except HOSTNAME must already match the device.
        // With an empty static address, no optional address field may be set and a set wireless
        // channel must match. Any other target returns false.
        boolean isStaticAddressAssigned = targetConfig.isStaticAddressAssigned();
        boolean isStaticAddressEmpty = targetConfig.isStaticAddressEmpty();

        if (isStaticAddressAssigned) {
            for (Map.Entry<ConfigField, ConfigFieldValue> entry : targetConfig.getConfigFields()) {
                if (!entry.getKey().equals(BasicFields.HOSTNAME)) {
                    if (!entriesMatch(entry, providedConfig.getBasicConfig().get(entry.getKey())))
                        return false;
                }
            }
            // The cast fails with ClassCastException if the provided holder is not a
            // LancomConfigHolder; the same holds for the other casts in this class.
            return innerCanComenOnlineWithCurrentSituation(targetConfig, (LancomConfigHolder) providedConfig);
        } else if (isStaticAddressEmpty) {
            if (targetConfig.anyNotMandatoryAddressFieldSet())
                return false;
            if (targetConfig.isSet(BasicFields.WIRELESS_CHANNEL)) {
                if (!targetConfig.get(BasicFields.WIRELESS_CHANNEL).matches(providedConfig.getBasicConfig().get(BasicFields.WIRELESS_CHANNEL)))
                    return false;
            }
            return innerCanComenOnlineWithCurrentSituation(targetConfig, (LancomConfigHolder) providedConfig);
        }
        return false;
    }

    @Override
    public void receive(ModuleSpecificSettings settings) {
        // The cast is unconditional, so settings of another module type throw ClassCastException
        // here.
        this.settings = (LancomModuleSettings) settings;
    }

    @Override
    public boolean likelyHappenedAfterLastUpdate(long lastUpdateTime, BaseExtConfigHolder newCurrentConfig) {
        //discovered more than 7 seconds after the last update
        return lastUpdateTime + 7000 < newCurrentConfig.getDiscoveryTime();
    }


    @Override
    public boolean didAuthenticationFail(BaseExtConfigHolder providedConfig) {
        LancomConfigHolder temp = (LancomConfigHolder) providedConfig;
        return !temp.wasAuthenticationSuccessful();
    }

    @Override
    public boolean doWeTryInit(BaseExtConfigHolder providedConfig) {
        LancomConfigHolder temp = (LancomConfigHolder) providedConfig;
        // An init is only tried when the device has no UDP port set and the configured password
        // differs from the default one.
        return !temp.isUdpPortSet() && !settings.getDefaultPassword().equals(settings.getPassword());
    }

    @Override
    public boolean isRfModuleWorking(BaseExtConfigHolder providedConfig) {
        LancomConfigHolder temp = (LancomConfigHolder) providedConfig;
        return temp.isOperating();
    }

    @Override
    public boolean commonSettingsChanged() {
        return false;
    }

    @Override
    public boolean isPasswordChangeRequired(BaseExtConfigHolder providedConfig) {
        return !settings.getDefaultPassword().equals(settings.getPassword());
    }

    @Override
    public boolean isInitAllowed(long lastInitTime) {
        // The retry interval is converted to milliseconds and must be strictly exceeded: with 60
        // seconds, an init 60000 ms after the last one is refused and 60001 ms is allowed.
        return System.currentTimeMillis() - lastInitTime > Config.getLancomInitRetryIntervalInSeconds() * 1000L;
    }

    @Override
    public boolean accessPointsRequireReinit() {
        return settings.accessPointsRequireReinit();
    }

    @Override
    public boolean isOperationModeChangeRequired(ModuleSpecificSettings settings, BaseExtConfigHolder currentConfig) {
        //not supported for Lancom
        return false;
    }

    @Override
    public boolean isOperationModeChangeSupported(ModuleSpecificSettings settings, AccessPointInfo apInfo) {
        //not supported for Lancom
        return false;
    }

    @Override
    public ThinSettings getThinConfig() {
        ThinSettings thinConfig = new ThinSettings();
        thinConfig.setThinModeEnabled(settings.thinModeEnabled());
        return thinConfig;
    }

    @Override
    public boolean isOutboundModeSupported(AccessPointInfo apInfo) {
        //not supported for Lancom
        return false;
    }

    @Override
    public boolean isTLSSupported(AccessPointInfo apInfo) {
        //not supported for Lancom
        return false;
    }

    @Override
    public boolean hasTLSConfigChanged(ModuleSpecificSettings settings, BaseExtConfigHolder currentConfig) {
        //not supported for Lancom
        return false;
    }
}

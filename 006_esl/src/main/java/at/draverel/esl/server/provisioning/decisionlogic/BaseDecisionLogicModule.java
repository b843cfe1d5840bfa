/*
 * Supplies the shared checks that judge a desired basic configuration against the configuration an
 * access point reports. getValidity classifies the goal by decision mode and by which address
 * fields are set. canComeOnlineWithCurrentSituation checks whether the reported config already
 * meets the goal. Both comparison helpers treat an unset target value as matching anything, so
 * only fields the goal sets can cause a mismatch.
 */
package at.draverel.esl.server.provisioning.decisionlogic;

import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicFields;
import at.draverel.esl.server.provisioning.field.ConfigField;
import at.draverel.esl.server.provisioning.field.ConfigFieldValue;
import at.draverel.esl.server.provisioning.welrilix.WelrilixFields;

import java.util.Map;

public abstract class BaseDecisionLogicModule implements DecisionLogicModule {

    // applicable if auto config is enabled
    @Override
    public boolean isUpdateApplicable(BasicConfigHolder configUpdateGoal, BaseExtConfigHolder origin) {
        // With no reported config, an update is never applicable.
        if (origin == null) {
            return false;
        }

        ConfigFieldValue cfv = origin.get(WelrilixFields.AUTO_CONFIG_ENABLED);
        // An unset auto-config field counts as disabled, so only an explicit true makes the update
        // applicable.
        return cfv.isSet() ? cfv.getBoolValue() : false;
    }

    protected boolean doesProvidedNeedUpdateFor(ConfigFieldValue target, ConfigFieldValue provided) {
        // An unset target never demands an update. A set target demands one only when it does not
        // match; for example, a set target channel that differs from the provided channel yields
        // true.
        return target.isSet() ? !target.matches(provided) : false;
    }

    @Override
    public TargetConfigValidity getValidity(BasicConfigHolder configUpdateGoal, DecisionMode currentMode) {
        // Without an access point ID, no mode accepts the goal.
        if (!configUpdateGoal.isSet(BasicFields.AP_ID)) {
            return TargetConfigValidity.NOT_VALID;
        } 
        
        if (currentMode == DecisionMode.CENTRALIZED) {
            boolean ipSet = configUpdateGoal.isStaticAddressAssigned();
            boolean ipNotSet = configUpdateGoal.isStaticAddressEmpty();

            if (ipSet) {
                return TargetConfigValidity.CENTRALIZED_BASIC;
            } else if (ipNotSet) {
                // With an empty static address, any optional address field that is set makes the
                // goal NOT_VALID.
                return configUpdateGoal.anyNotMandatoryAddressFieldSet() ? TargetConfigValidity.NOT_VALID
                        : TargetConfigValidity.CENTRALIZED_CHANNEL_OR_NOT;
            } else {
                // This branch is reached when the static address is neither assigned nor empty, as
                // the two holder checks report it.
                return TargetConfigValidity.NOT_VALID;
            }
        } else {
            // In any mode other than centralized, a goal holding only the ID is MANUAL_ID_ONLY.
            // Anything more needs both IP address and port, so an IP address without a port is
            // NOT_VALID.
            if (configUpdateGoal.allNonApIdFieldsNotSet()) {
                return TargetConfigValidity.MANUAL_ID_ONLY;
            } else {
                boolean ipPortSet = configUpdateGoal.isSet(BasicFields.IP_ADDRESS) && configUpdateGoal.isSet(BasicFields.PORT);

                return ipPortSet ? TargetConfigValidity.MANUAL_BASIC : TargetConfigValidity.NOT_VALID;
            }
        }
    }

    protected boolean entriesMatch(Map.Entry<ConfigField, ConfigFieldValue> origin, ConfigFieldValue provided) {
        ConfigFieldValue cfv = origin.getValue();
        // When the origin value is unset, the provided value is never consulted, so it may even be
        // null.
        if (cfv.isSet()) {
            if (!cfv.matches(provided)) {
                return false;
            }
        }
        return true;
    }

    // with a static address every set target field except the port has to match the provided config;
    // with a dynamic address no optional address field may be set and the wireless channel has to match
    @Override
    public boolean canComeOnlineWithCurrentSituation(BasicConfigHolder target, BaseExtConfigHolder provided) {
        boolean staticIp = target.isStaticAddressAssigned();
        boolean dynamicIp = target.isStaticAddressEmpty();

        if (staticIp) {
            for (Map.Entry<ConfigField, ConfigFieldValue> entry : target.getConfigFields()) {
                if (entry.getKey().equals(BasicFields.PORT)) {
                    continue;
                }

                // Each remaining set field must match the same field in the reported basic config.
                // The first mismatch ends the check with false.
                if (!entriesMatch(entry, provided.getBasicConfig().get(entry.getKey()))) {
                    return false;
                }
            }

            return true;
        } else if (dynamicIp) {
            if (target.anyNotMandatoryAddressFieldSet()) {
                return false;
            } else {
                // make sure the wireless channel stays the same for a dynamic IP address
                if (target.isSet(BasicFields.WIRELESS_CHANNEL)) {
                    if (!target.get(BasicFields.WIRELESS_CHANNEL).matches(provided.getBasicConfig().get(BasicFields.WIRELESS_CHANNEL))) {
                        return false;
                    }
                }

                return true;
            }
        } else {
            // A static address that is neither assigned nor empty can never come online.
            return false;
        }
    }
}

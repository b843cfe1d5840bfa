/*
 * Declares the questions the provisioning flow asks before acting on an access point. These cover
 * whether an update applies, whether the goal config is valid, whether an init, password change or
 * operation mode change is needed or allowed, and which features the access point supports. It
 * also exposes the thin mode settings as a ThinSettings value.
 */
package at.draverel.esl.server.provisioning.decisionlogic;

import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.SettingsReceiver;
import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicConfigHolder;

public interface DecisionLogicModule extends SettingsReceiver {

    boolean isUpdateApplicable(BasicConfigHolder configUpdateGoal, BaseExtConfigHolder origin);

    boolean commonSettingsChanged();

    boolean accessPointsRequireReinit();

    ThinSettings getThinConfig();

    boolean likelyHappenedAfterLastUpdate(long leastSinceLastUpdate, BaseExtConfigHolder remoteExtendedConfig);

    /**
     * BaseDecisionLogicModule implements this method together with isUpdateApplicable and
     * canComeOnlineWithCurrentSituation, and leaves the remaining methods to its subclasses.
     */
    TargetConfigValidity getValidity(BasicConfigHolder configUpdateGoal, DecisionMode currentMode);

    boolean canComeOnlineWithCurrentSituation(BasicConfigHolder configUpdateGoal, BaseExtConfigHolder remoteExtendedConfig);

    boolean didAuthenticationFail(BaseExtConfigHolder remoteExtendedConfig);

    boolean doWeTryInit(BaseExtConfigHolder remoteExtendedConfig);

    boolean isInitAllowed(long leastSinceLastInitOrLastStartup);

    boolean isRfModuleWorking(BaseExtConfigHolder remoteExtendedConfig);

    boolean isPasswordChangeRequired(BaseExtConfigHolder remoteExtendedConfig);

    boolean isOperationModeChangeSupported(ModuleSpecificSettings oldSettings, AccessPointInfo apInfo);

    boolean isOperationModeChangeRequired(ModuleSpecificSettings newSettings, BaseExtConfigHolder providedHolder);

    boolean isOutboundModeSupported(AccessPointInfo apInfo);

    boolean isTLSSupported(AccessPointInfo apInfo);

    boolean hasTLSConfigChanged(ModuleSpecificSettings oldSettings, BaseExtConfigHolder providedHolder);
}

/*
 * Decision logic for simulated access points. Most checks return fixed answers, so this module
 * never asks for an update, init, password change, TLS change or mode change. Only target-config
 * validity, the reinit flag and the thin-mode setting depend on input. Settings arrive through
 * receive unless ignoreSettings was set at construction. In that case thin mode comes from the
 * constructor flag and reinit is never required. When settings are not ignored, receive must run
 * before accessPointsRequireReinit or getThinConfig, because the settings field starts out null.
 */
package at.draverel.esl.server.provisioning.simulated;

import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.decisionlogic.DecisionLogicModule;
import at.draverel.esl.server.provisioning.decisionlogic.DecisionMode;
import at.draverel.esl.server.provisioning.decisionlogic.TargetConfigValidity;
import at.draverel.esl.server.provisioning.decisionlogic.ThinSettings;
import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicFields;

public class SimulatedDecisionLogicModule implements DecisionLogicModule
{

   /**
    * This is read only when ignoreSettings is true. Otherwise thin mode comes from the received
    * settings.
    */
   private final boolean thinModeEnabled;
   private final boolean ignoreSettings;

   /**
    * This stays null until the first receive, and each later receive replaces it.
    */
   private SimulatedModuleSettings settings;

   public SimulatedDecisionLogicModule(boolean thinModeEnabled, boolean ignoreSettings)
   {
      this.ignoreSettings = ignoreSettings;
      this.thinModeEnabled = thinModeEnabled;
   }

   @Override
   public void receive(ModuleSpecificSettings settings)
   {
      if (!this.ignoreSettings)
      {
         // The cast throws ClassCastException if settings of another type are passed.
         this.settings = (SimulatedModuleSettings) settings;
      }
   }

   @Override
   public boolean isUpdateApplicable(BasicConfigHolder configUpdateGoal, BaseExtConfigHolder currentConfig)
   {
      return false;
   }

   @Override
   public boolean likelyHappenedAfterLastUpdate(long lastUpdateTime, BaseExtConfigHolder newCurrentConfig)
   {
      return false;
   }

   @Override
   public TargetConfigValidity getValidity(BasicConfigHolder targetConfig, DecisionMode mode)
   {
      // AP ID needed
      if (!targetConfig.isSet(BasicFields.AP_ID))
      {
         // Without an AP ID, the config is rejected before the mode is even looked at.
         return TargetConfigValidity.NOT_VALID;
      }

      if (mode == DecisionMode.CENTRALIZED)
      {
         // Centralized mode is never valid here, so any target in that mode is rejected, even one
         // with an AP ID.
         return TargetConfigValidity.NOT_VALID;
      }

      if (targetConfig.allNonApIdFieldsNotSet())
      {
         // This check comes before the address check. For example, a target with only AP_ID set
         // yields MANUAL_ID_ONLY.
         return TargetConfigValidity.MANUAL_ID_ONLY;
      }

      // we need to know what we want to achieve
      if (targetConfig.isSet(BasicFields.IP_ADDRESS) && targetConfig.isSet(BasicFields.PORT))
      {
         // For example, AP_ID, IP_ADDRESS and PORT all set yields MANUAL_BASIC.
         return TargetConfigValidity.MANUAL_BASIC;
      }

      // For example, AP_ID and IP_ADDRESS set without PORT ends here as NOT_VALID.
      return TargetConfigValidity.NOT_VALID;
   }

   @Override
   public boolean canComeOnlineWithCurrentSituation(BasicConfigHolder targetConfig, BaseExtConfigHolder providedConfig)
   {
      return true;
   }

   @Override
   public boolean didAuthenticationFail(BaseExtConfigHolder providedConfig)
   {
      return false;
   }

   @Override
   public boolean doWeTryInit(BaseExtConfigHolder providedConfig)
   {
      return false;
   }

   @Override
   public boolean isRfModuleWorking(BaseExtConfigHolder providedConfig)
   {
      return true;
   }

   @Override
   public boolean commonSettingsChanged()
   {
      return false;
   }

   @Override
   public boolean isPasswordChangeRequired(BaseExtConfigHolder providedConfig)
   {
      return false;
   }

   @Override
   public boolean isInitAllowed(long lastInitTime)
   {
      return false;
   }

   @Override
   public boolean accessPointsRequireReinit()
   {
      // When settings are not ignored, this reads the flag the received settings computed in their
      // last calculateDifferences. It requires a prior receive.
      return this.ignoreSettings ? false : this.settings.accessPointsRequireReinit();
   }

   @Override
   public boolean isOperationModeChangeRequired(ModuleSpecificSettings settings, BaseExtConfigHolder currentConfig)
   {
      return false;
   }

   @Override
   public boolean isOperationModeChangeSupported(ModuleSpecificSettings settings, AccessPointInfo apInfo)
   {
      return false;
   }

   @Override
   public ThinSettings getThinConfig()
   {
      // Each call builds a new ThinSettings, so changing the returned object does not affect this
      // module.
      ThinSettings config = new ThinSettings();
      if (this.ignoreSettings)
      {
         config.setThinModeEnabled(this.thinModeEnabled);
      }
      else
      {
         // The value follows the most recently received settings.
         config.setThinModeEnabled(this.settings.thinModeEnabled());
      }

      return config;
   }

   @Override
   public boolean isOutboundModeSupported(AccessPointInfo apInfo)
   {
      return false;
   }

   @Override
   public boolean isTLSSupported(AccessPointInfo apInfo)
   {
      return false;
   }

   @Override
   public boolean hasTLSConfigChanged(ModuleSpecificSettings settings, BaseExtConfigHolder currentConfig)
   {
      return false;
   }

}

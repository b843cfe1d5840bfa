/*
 * Settings for the simulated modules. They hold only reinit settings, whose thin-mode flag is read
 * from Config when the object is built. calculateDifferences compares these settings with another
 * instance and stores whether the reinit settings differ, and accessPointsRequireReinit reports
 * that result. The connection-change, common-change and discovery flags always return false.
 */
package at.draverel.esl.server.provisioning.simulated;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.welrilix.ReinitConfigHolder;
import at.draverel.esl.server.provisioning.welrilix.ReinitFields;

import java.util.Collections;

public class SimulatedModuleSettings implements ModuleSpecificSettings
{

   private final ReinitConfigHolder reinitSettings;

   /**
    * This is false until calculateDifferences runs, then holds the result of the most recent
    * comparison.
    */
   private boolean reinitSettingsChanged;

   public SimulatedModuleSettings()
   {
      final boolean thinModeEnabled = Config.isAccessPointUseThinMode();

      this.reinitSettings = new ReinitConfigHolder(thinModeEnabled);

      this.reinitSettingsChanged = false;
   }

   @Override
   public void calculateDifferences(ModuleSpecificSettings other)
   {
      if (other != null)
      {
         // The other settings must be SimulatedModuleSettings, otherwise the cast throws
         // ClassCastException.
         SimulatedModuleSettings temp = ((SimulatedModuleSettings) other);

         this.reinitSettingsChanged = this.reinitSettings.isDifferentFrom(temp.reinitSettings,
                  Collections.emptyList());
      }
      else
      {
         // With nothing to compare against, the flag is cleared, so no reinit is reported.
         this.reinitSettingsChanged = false;
      }
   }

   @Override
   public boolean connectionSettingsChanged()
   {
      return false;
   }

   @Override
   public boolean commonSettingsChanged()
   {
      return false;
   }

   @Override
   public boolean isDiscoveryEnabled()
   {
      return false;
   }

   @Override
   public boolean accessPointsRequireReinit()
   {
      return this.reinitSettingsChanged;
   }

   @Override
   public boolean thinModeEnabled()
   {
      // This is the Config value captured by the constructor, not a value read at call time.
      return this.reinitSettings.get(ReinitFields.USE_THIN_MODE).getBoolValue();
   }

}

/*
 * Configuration module for simulated access points that never contacts a device. Setup and config
 * updates report success without checking their input. Operation-mode changes return a new result
 * with no state set. Init, RF module and password operations throw UnsupportedOperationException.
 * Lifecycle and settings calls do nothing.
 */
package at.draverel.esl.server.provisioning.simulated;

import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.configuration.ConfigurationModule;
import at.draverel.esl.server.provisioning.configuration.OperationResult;
import at.draverel.esl.server.provisioning.configuration.SuccessState;
import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicConfigHolder;

public class SimulatedConfigurationModule implements ConfigurationModule
{

   @Override
   public boolean isRunning()
   {
      // This stays false even after start(), because start keeps no state.
      return false;
   }
   
   @Override
   public void start()
   {

   }

   @Override
   public void stop()
   {

   }

   @Override
   public void receive(ModuleSpecificSettings settings)
   {
      
   }
   
   @Override
   public boolean setup(BaseExtConfigHolder currentConfig)
   {
      // nothing to do
      return true;
   }

   @Override
   public OperationResult updateAccessPointConfig(BasicConfigHolder configUpdateGoal, BaseExtConfigHolder currentConfig)
   {
      OperationResult result = new OperationResult();
      // Every update counts as successful without comparing the goal with the current config.
      result.setState(SuccessState.SUCCESSFUL);

      return result;
   }
   
   @Override
   public OperationResult initAccessPoint(BaseExtConfigHolder currentConfig)
   {
      // This always throws. SimulatedDecisionLogicModule answers false to doWeTryInit and
      // isInitAllowed, which keeps the decision logic from choosing an init for these access
      // points.
      throw new UnsupportedOperationException("initAccessPoint(...) is not supported for simulated AP.");
   }

   @Override
   public OperationResult turnOnRfModule(BaseExtConfigHolder currentConfig)
   {
      // This always throws. The simulated decision logic reports the RF module as working, so a
      // turn-on is not asked for.
      throw new UnsupportedOperationException("turnOnRfModule(...) is not supported for simulated AP.");
   }

   @Override
   public OperationResult changePassword(BaseExtConfigHolder currentConfig)
   {
      // This always throws. The simulated decision logic never reports a password change as
      // required.
      throw new UnsupportedOperationException("changePassword(...) is not supported for simulated AP.");
   }

   @Override
   public OperationResult changeOperationMode(ModuleSpecificSettings settings, BaseExtConfigHolder currentConfig)
   {
      // No state is set on this result, unlike the one from updateAccessPointConfig.
      return new OperationResult();
   }

   @Override
   public OperationResult changeOperationMode(ModuleSpecificSettings settings, BasicConfigHolder configUpdateGoal)
   {
      OperationResult result = new OperationResult();

      return result;
   }

   @Override
   public void init(boolean sslEnabled)
   {
      // not used
   }
   
}

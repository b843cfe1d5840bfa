/*
 * Software update module for simulated access points. It never sends an update: every request
 * fails with UnsupportedUpdateException, and received settings are ignored.
 */
package at.draverel.esl.server.provisioning.simulated;

import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.situation.AccessPointConfigSituation;
import at.draverel.esl.server.provisioning.softwareupdate.SoftwareUpdate;
import at.draverel.esl.server.provisioning.softwareupdate.SoftwareUpdateException;
import at.draverel.esl.server.provisioning.softwareupdate.SoftwareUpdateModule;
import at.draverel.esl.server.provisioning.softwareupdate.UnsupportedUpdateException;

public class SimulatedSoftwareUpdateModule implements SoftwareUpdateModule
{

   @Override
   public void sendSoftwareUpdate(AccessPointConfigSituation accessPointConfigSituation, SoftwareUpdate softwareUpdate) throws SoftwareUpdateException
   {
      // Nothing is sent to the device, and every call fails the same way whatever the situation or
      // update passed in.
      throw new UnsupportedUpdateException("Software update for device not supported");
   }

   @Override
   public void receive(ModuleSpecificSettings settings)
   {
      // not used as software update is not supported
   }
}

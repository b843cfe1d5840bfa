/*
 * Builds service addresses for simulated access points and records them as offline in the access
 * point dataset. The SSL flag set by init goes into every address built afterwards and is false
 * before init. Addresses built from an extended config carry fixed credentials. Addresses built
 * from a basic config fall back to the simulated default port when no port is set.
 */
package at.draverel.esl.server.provisioning.simulated;

import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.persistence.dataset.AccessPointInfoDataset;
import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicFields;
import at.draverel.esl.server.provisioning.service.ServiceModule;
import at.draverel.esl.server.provisioning.situation.AccessPointConfigSituation;

public class SimulatedServiceModule implements ServiceModule
{
   /**
    * This is false until init runs, and every createServiceAddress call reads it.
    */
   private boolean sslEnabled;

   @Override
   public void receive(ModuleSpecificSettings settings)
   {

   }

   @Override
   public void init(boolean sslEnabled)
   {
      this.sslEnabled = sslEnabled;
   }

   @Override
   public void makeAccessPointServiceGoOffline(AccessPointConfigSituation situation, AccessPointInfoDataset infoDataset, EnvironmentProperties env)
   {
      // The AP's service entry is removed before its offline address is stored.
      infoDataset.removeAccessPointService(situation.getApId());

      // The situation builds the offline address from the environment, so this module's SSL flag
      // is not used here.
      ServiceAddress newAddress = situation.createServiceAddress(env);
      infoDataset.updateOfflineAccessPointAddress(situation.getApId(), newAddress, situation.canUpdate(), situation.isThinModeEnabled());
   }

   @Override
   public ServiceAddress createServiceAddress(BaseExtConfigHolder configHolder)
   {
      // Only SimulatedConfigHolder is accepted. Any other holder type throws ClassCastException.
      SimulatedConfigHolder simulatedConfigHolder = (SimulatedConfigHolder) configHolder;

      // fixed credentials for simulated access points
      ServiceAddress address = new ServiceAddress(this.sslEnabled, simulatedConfigHolder.getBasicConfig().getAddress(), simulatedConfigHolder.getBasicConfig().getPort(), "admin", "admin");
      return address;
   }

   @Override
   public ServiceAddress createServiceAddress(BasicConfigHolder configHolder)
   {
      // No credentials are passed here. For example, a basic config with an address but no PORT
      // gets AccessPointType.SIMULATED.getDefaultPort().
      ServiceAddress address = new ServiceAddress(this.sslEnabled, configHolder.getAddress(), configHolder.isSet(BasicFields.PORT) ? configHolder.getPort() : AccessPointType.SIMULATED.getDefaultPort());
      return address;
   }

   @Override
   public ServiceAddress createDummyServiceAddress(EnvironmentProperties env)
   {
      // The host is an empty string and env is not read.
      return new ServiceAddress(sslEnabled, "", AccessPointType.SIMULATED.getDefaultPort());
   }

}

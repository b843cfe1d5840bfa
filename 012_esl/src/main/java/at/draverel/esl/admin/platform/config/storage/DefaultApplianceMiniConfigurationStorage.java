/*
 * Persists the mini appliance configuration as flat keys in a PlatformStorage and reads it back.
 * The configuration holds a single-interface network setup and a LowFrequencyDriverConfiguration
 * enabled flag. Saving writes the network keys through the base class helper, the lf.enabled flag
 * and the remaining sections, then sets the initialized flag. Loading waits for that flag and
 * reads the same sections back into one ApplianceMiniConfiguration.
 */
package at.draverel.esl.admin.platform.config.storage;

import at.draverel.esl.admin.platform.SystemAttributes;
import at.draverel.esl.admin.platform.config.ApplianceMiniConfiguration;
import at.draverel.esl.admin.platform.config.ApplianceWebserviceConfiguration;
import at.draverel.esl.admin.platform.config.LoggingConfiguration;
import at.draverel.esl.admin.platform.config.LowFrequencyDriverConfiguration;
import at.draverel.esl.admin.platform.config.RemoteSupportConfiguration;
import at.draverel.esl.admin.platform.config.ServiceLevelConfiguration;
import at.draverel.esl.admin.platform.config.TimesyncConfiguration;
import at.draverel.esl.admin.platform.config.TrustStoreConfiguration;
import at.draverel.esl.admin.platform.config.network.NetworkConfiguration;
import at.draverel.esl.admin.platform.config.vpn.ClientVPNConfiguration;
import at.draverel.toolkit.xml.SerializeException;

public class DefaultApplianceMiniConfigurationStorage extends AbstractApplianceConfigurationStorage<ApplianceMiniConfiguration> {

    /**
     * Saved through toString as "true" or "false" and read back with Boolean.valueOf, so any other
     * stored text loads as false.
     */
    private static final String LF_CONFIG_ENABLED = "lf.enabled";

    public DefaultApplianceMiniConfigurationStorage(PlatformStorage storage) throws SerializeException {
        super(storage);
    }

    protected void saveLowFrequencyDriverConfiguration(LowFrequencyDriverConfiguration lowFrequencyDriverConfiguration) throws SerializeException {
        save(LF_CONFIG_ENABLED, lowFrequencyDriverConfiguration.isEnabled());
    }

    protected LowFrequencyDriverConfiguration loadLowFrequencyDriverConfiguration() throws SerializeException {
        // The lf.enabled key must have been saved: a missing key makes load return null, and
        // unboxing null into the boolean throws NullPointerException.
        boolean enabled = load(LF_CONFIG_ENABLED, Boolean.class);
        return new LowFrequencyDriverConfiguration(enabled);
    }

    @Override
    public ApplianceMiniConfiguration newDefaultConfiguration(ApplianceMiniConfiguration oldConfiguration, SystemAttributes systemAttributes) throws SerializeException {
        // No InitializationException is caught here, unlike the full configuration storage; the
        // default is built directly from the system attributes and the previous configuration.
        return ApplianceMiniConfiguration.newDefaultConfiguration(systemAttributes, oldConfiguration);
    }

    @Override
    public void saveConfiguration(ApplianceMiniConfiguration newConfiguration) throws SerializeException {
        // Uses the base class's single-interface network format (network.dhcp, network.address,
        // network.netmask), not the multi-interface one.
        saveNetworkConfiguration(newConfiguration.getNetworkConfiguration());
        saveLowFrequencyDriverConfiguration(newConfiguration.getLowFrequencyDriverConfiguration());
        saveTimesyncConfiguration(newConfiguration.getTimesyncConfiguration());
        saveLoggingConfiguration(newConfiguration.getLoggingConfiguration());
        saveApplianceWebserviceConfiguration(newConfiguration.getWebserviceConfiguration());
        saveRemoteSupportConfiguration(newConfiguration.getRemoteSupportConfiguration());
        saveServerLevelConfiguration(newConfiguration.getServiceLevelConfiguration());
        saveTrustStoreConfiguration(newConfiguration.getTrustStoreConfiguration());        
        saveClientVPNConfiguration(newConfiguration.getClientVPNConfiguration());
        // Set only after every section, so that loadConfiguration, which waits for this flag, does
        // not read a half-written configuration.
        save(CONFIG_INITIALIZED, true);
    }

    @Override
    public ApplianceMiniConfiguration loadConfiguration() throws SerializeException {
        // Blocks until the initialized flag is true. The section results below are passed to the
        // constructor by position, in an order that differs from the load order.
        waitForInitialization();
        LowFrequencyDriverConfiguration lowFrequencyDriverConfiguration = loadLowFrequencyDriverConfiguration();
        NetworkConfiguration networkConfiguration = loadNetworkConfiguration();
        TimesyncConfiguration timesyncConfiguration = loadTimesyncConfiguration();
        LoggingConfiguration loggingConfiguration = loadLoggingConfiguration();
        ApplianceWebserviceConfiguration webserviceConfiguration = loadApplianceWebserviceConfiguration();
        RemoteSupportConfiguration remoteSupportConfiguration = loadRemoteSupportConfiguration();
        ServiceLevelConfiguration serviceLevelConfiguration = loadServiceLevelConfiguration();
        TrustStoreConfiguration trustStoreConfiguration = loadTrustStoreConfiguration();
        ClientVPNConfiguration vpnConfiguration = loadClientVPNConfiguration();
        return new ApplianceMiniConfiguration(timesyncConfiguration, loggingConfiguration, webserviceConfiguration, networkConfiguration, lowFrequencyDriverConfiguration, remoteSupportConfiguration, serviceLevelConfiguration, trustStoreConfiguration, vpnConfiguration);
    }
}

/*
 * Persists an ApplianceMiniConfiguration as flat key/value entries and rebuilds it from them,
 * using the inherited save, load and per-section helpers. saveConfiguration writes each
 * sub-configuration in turn and sets the initialization flag only after all of them.
 * loadConfiguration first blocks until that flag is set, then reads every section back and builds
 * the aggregate. The only key defined here is the low frequency driver switch; all other keys
 * belong to the inherited helpers.
 */
package at.draverel.esl.admin.platform.config.storage;

import at.draverel.esl.admin.platform.SystemAttributes;
import at.draverel.esl.admin.platform.config.ApplianceMiniConfiguration;
import at.draverel.esl.admin.platform.config.ApplianceWebserviceConfiguration;
import at.draverel.esl.admin.platform.config.LoggingConfiguration;
import at.draverel.esl.admin.platform.config.LowFrequencyDriverConfiguration;
import at.draverel.esl.admin.platform.config.ServiceLevelConfiguration;
import at.draverel.esl.admin.platform.config.TimesyncConfiguration;
import at.draverel.esl.admin.platform.config.TrustStoreConfiguration;
import at.draverel.esl.admin.platform.config.network.NetworkConfiguration;
import at.draverel.esl.admin.platform.config.vpn.ClientVPNConfiguration;
import at.draverel.toolkit.xml.SerializeException;

/**
 * Specific {@link ConfigurationStorage} addons for the ApplianceMiniConfiguration
 *
 * @see ApplianceMiniConfiguration
 * @see ConfigurationStorage
 * @see PlatformStorage
 */
public class DefaultApplianceMiniConfigurationStorage extends AbstractApplianceConfigurationStorage<ApplianceMiniConfiguration> {
    /**
     * Storage key for the low frequency driver's enabled switch; the value is stored as the string
     * form of a boolean.
     */
    private static final String LF_CONFIG_ENABLED = "lf.enabled";

    public DefaultApplianceMiniConfigurationStorage(PlatformStorage storage) throws SerializeException {
        super(storage);
    }

    protected void saveLowFrequencyDriverConfiguration(LowFrequencyDriverConfiguration lowFrequencyDriverConfiguration) throws SerializeException {
        save(LF_CONFIG_ENABLED, lowFrequencyDriverConfiguration.isEnabled());
    }

    /**
     * The key must be present: load returns null for a missing key, and assigning that to the
     * primitive boolean throws instead of producing a configuration. Any stored text other than
     * "true" (case ignored) reads as disabled.
     */
    protected LowFrequencyDriverConfiguration loadLowFrequencyDriverConfiguration() throws SerializeException {
        boolean enabled = load(LF_CONFIG_ENABLED, Boolean.class);
        return new LowFrequencyDriverConfiguration(enabled);
    }

    /**
     * Delegates to the configuration class's own factory, which takes the system attributes first
     * and the previous configuration second, the reverse of this method's parameter order.
     */
    @Override
    public ApplianceMiniConfiguration newDefaultConfiguration(final ApplianceMiniConfiguration oldConfiguration,
                                                              final SystemAttributes systemAttributes) throws SerializeException {
        return ApplianceMiniConfiguration.newDefaultConfiguration(systemAttributes, oldConfiguration);
    }

    @Override
    public void saveConfiguration(final ApplianceMiniConfiguration newConfiguration) throws SerializeException {
        saveNetworkConfiguration(newConfiguration.getNetworkConfiguration());
        saveLowFrequencyDriverConfiguration(newConfiguration.getLowFrequencyDriverConfiguration());
        saveTimesyncConfiguration(newConfiguration.getTimesyncConfiguration());
        saveLoggingConfiguration(newConfiguration.getLoggingConfiguration());
        saveApplianceWebserviceConfiguration(newConfiguration.getWebserviceConfiguration());
        saveServerLevelConfiguration(newConfiguration.getServiceLevelConfiguration());
        saveTrustStoreConfiguration(newConfiguration.getTrustStoreConfiguration());
        saveClientVPNConfiguration(newConfiguration.getClientVPNConfiguration());

        // Written last, so a reader polling this flag in loadConfiguration proceeds only once
        // every section above has been stored. If any earlier save throws, this call does not set
        // the flag.
        save(CONFIG_INITIALIZED, true);
    }

    @Override
    public ApplianceMiniConfiguration loadConfiguration() throws SerializeException {
        // Blocks, polling once per second, until the initialization flag reads true, so loading
        // never runs against a store that has not yet received a complete configuration.
        waitForInitialization();

        final LowFrequencyDriverConfiguration lowFrequencyDriverConfiguration = loadLowFrequencyDriverConfiguration();
        final NetworkConfiguration networkConfiguration = loadNetworkConfiguration();
        final TimesyncConfiguration timesyncConfiguration = loadTimesyncConfiguration();
        final LoggingConfiguration loggingConfiguration = loadLoggingConfiguration();
        final ApplianceWebserviceConfiguration webserviceConfiguration = loadApplianceWebserviceConfiguration();
        final ServiceLevelConfiguration serviceLevelConfiguration = loadServiceLevelConfiguration();
        final TrustStoreConfiguration trustStoreConfiguration = loadTrustStoreConfiguration();
        final ClientVPNConfiguration vpnConfiguration = loadClientVPNConfiguration();

        return new ApplianceMiniConfiguration(timesyncConfiguration, loggingConfiguration, webserviceConfiguration,
                networkConfiguration, lowFrequencyDriverConfiguration, serviceLevelConfiguration, trustStoreConfiguration, vpnConfiguration);
    }
}

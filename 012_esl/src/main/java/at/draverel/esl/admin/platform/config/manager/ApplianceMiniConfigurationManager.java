/*
 * Keeps the current ApplianceMiniConfiguration and changes it one section at a time. Each setter
 * builds a new ApplianceMiniConfiguration from the nine sections of the current one, in the order
 * timesync, logging, webservice, network, low-frequency driver, remote support, service level,
 * trust store, VPN, swaps in the section it was given, and passes the result to the inherited
 * updateConfiguration, whose boolean it returns. setTimeConfiguration gathers time zone, date and
 * timesync changes itself, saves only the timesync part and sends the gathered changes to the
 * backend. getConfigurationChanges extends the superclass's change map with network and
 * low-frequency driver entries. The public methods are synchronized on the manager, so reading and
 * replacing the current configuration never interleave across them.
 */
package at.draverel.esl.admin.platform.config.manager;

import at.draverel.esl.admin.platform.config.ApplianceMiniConfiguration;
import at.draverel.esl.admin.platform.config.ApplianceWebserviceConfiguration;
import at.draverel.esl.admin.platform.config.DateTimeConfiguration;
import at.draverel.esl.admin.platform.config.LoggingConfiguration;
import at.draverel.esl.admin.platform.config.LowFrequencyDriverConfiguration;
import at.draverel.esl.admin.platform.config.RemoteSupportConfiguration;
import at.draverel.esl.admin.platform.config.ServiceLevelConfiguration;
import at.draverel.esl.admin.platform.config.TimeZoneConfiguration;
import at.draverel.esl.admin.platform.config.TimesyncConfiguration;
import at.draverel.esl.admin.platform.config.TrustStoreConfiguration;
import at.draverel.esl.admin.platform.config.WebserviceConfiguration;
import at.draverel.esl.admin.platform.config.control.BackendControl;
import at.draverel.esl.admin.platform.config.network.AbstractNetworkConfiguration;
import at.draverel.esl.admin.platform.config.network.NetworkConfiguration;
import at.draverel.esl.admin.platform.config.storage.ConfigurationStorage;
import at.draverel.esl.admin.platform.config.vpn.ClientVPNConfiguration;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;

import java.util.HashMap;
import java.util.Map;

public class ApplianceMiniConfigurationManager extends AbstractApplianceConfigurationManager<ApplianceMiniConfiguration> {

	/**
	 * Hands both collaborators to the superclass; any InitializationException or
	 * SerializeException comes from that call, as nothing else is set up here.
	 */
	public ApplianceMiniConfigurationManager( BackendControl backendControl, ConfigurationStorage<ApplianceMiniConfiguration> configurationStorage ) throws InitializationException, SerializeException {
		super( backendControl, configurationStorage );
	}
	
	@Override
	public synchronized boolean setNetworkConfiguration( AbstractNetworkConfiguration networkConfiguration ) throws SerializeException {
		ApplianceMiniConfiguration newConfiguration = new ApplianceMiniConfiguration( platformConfiguration.getTimesyncConfiguration(), platformConfiguration.getLoggingConfiguration(), getPlatformConfiguration().getWebserviceConfiguration(), ( NetworkConfiguration ) networkConfiguration, platformConfiguration.getLowFrequencyDriverConfiguration(), platformConfiguration.getRemoteSupportConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration() );
		return updateConfiguration( newConfiguration );
	}
	
	@Override
	public synchronized boolean setTimesyncConfiguration( TimesyncConfiguration timesyncConfiguration ) throws SerializeException {
		ApplianceMiniConfiguration newConfiguration = new ApplianceMiniConfiguration( timesyncConfiguration, platformConfiguration.getLoggingConfiguration(), getPlatformConfiguration().getWebserviceConfiguration(), platformConfiguration.getNetworkConfiguration(), platformConfiguration.getLowFrequencyDriverConfiguration(), platformConfiguration.getRemoteSupportConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration() );
		return updateConfiguration( newConfiguration );
	}
	
	@Override
	public synchronized boolean setLoggingConfiguration( LoggingConfiguration loggingConfiguration ) throws SerializeException {
		ApplianceMiniConfiguration newConfiguration = new ApplianceMiniConfiguration( platformConfiguration.getTimesyncConfiguration(), loggingConfiguration, getPlatformConfiguration().getWebserviceConfiguration(), platformConfiguration.getNetworkConfiguration(), platformConfiguration.getLowFrequencyDriverConfiguration(), platformConfiguration.getRemoteSupportConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration() );
		return updateConfiguration( newConfiguration );
	}
	
	@Override
	public synchronized boolean setPlatformConfiguration( ApplianceMiniConfiguration incomingConfiguration ) throws SerializeException {
		ApplianceMiniConfiguration newConfiguration = new ApplianceMiniConfiguration( incomingConfiguration.getTimesyncConfiguration(), incomingConfiguration.getLoggingConfiguration(), getPlatformConfiguration().getWebserviceConfiguration(), incomingConfiguration.getNetworkConfiguration(), platformConfiguration.getLowFrequencyDriverConfiguration(), platformConfiguration.getRemoteSupportConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration() );
		return updateConfiguration( newConfiguration );
	}
	
	/**
	 * Declared only on this manager rather than overriding the superclass; getConfigurationChanges
	 * below is the only place in this class that reports a change to this section.
	 */
	public synchronized boolean setLowFrequencyDriverConfiguration( LowFrequencyDriverConfiguration lowFrequencyDriverConfiguration ) throws SerializeException {
		ApplianceMiniConfiguration newConfiguration = new ApplianceMiniConfiguration( platformConfiguration.getTimesyncConfiguration(), platformConfiguration.getLoggingConfiguration(), getPlatformConfiguration().getWebserviceConfiguration(), platformConfiguration.getNetworkConfiguration(), lowFrequencyDriverConfiguration, platformConfiguration.getRemoteSupportConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration() );
		return updateConfiguration( newConfiguration );
	}
	
	@Override
	public synchronized boolean setApplianceWebserviceConfiguration( ApplianceWebserviceConfiguration webserviceConfiguration ) throws SerializeException {
		ApplianceMiniConfiguration newConfiguration = new ApplianceMiniConfiguration( platformConfiguration.getTimesyncConfiguration(), platformConfiguration.getLoggingConfiguration(), webserviceConfiguration, platformConfiguration.getNetworkConfiguration(), platformConfiguration.getLowFrequencyDriverConfiguration(), platformConfiguration.getRemoteSupportConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration() );
		return updateConfiguration( newConfiguration );
	}
	
	@Override
	public synchronized boolean setWebserviceConfiguration( WebserviceConfiguration webserviceConfiguration ) throws SerializeException {
		if( webserviceConfiguration instanceof ApplianceWebserviceConfiguration ) return setApplianceWebserviceConfiguration( ( ApplianceWebserviceConfiguration ) webserviceConfiguration );
		return false;
	}
	
	@Override
	public synchronized boolean setRemoteSupportConfiguration( RemoteSupportConfiguration remoteSupportConfiguration ) throws SerializeException {
		ApplianceMiniConfiguration newConfiguration = new ApplianceMiniConfiguration( platformConfiguration.getTimesyncConfiguration(), platformConfiguration.getLoggingConfiguration(), getPlatformConfiguration().getWebserviceConfiguration(), platformConfiguration.getNetworkConfiguration(), platformConfiguration.getLowFrequencyDriverConfiguration(), remoteSupportConfiguration, platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration() );
		return updateConfiguration( newConfiguration );
	}
	
	@Override
	public synchronized boolean setServiceLevelConfiguration( ServiceLevelConfiguration serviceLevelConfiguration ) throws SerializeException {
		ApplianceMiniConfiguration newConfiguration = new ApplianceMiniConfiguration( platformConfiguration.getTimesyncConfiguration(), platformConfiguration.getLoggingConfiguration(), getPlatformConfiguration().getWebserviceConfiguration(), platformConfiguration.getNetworkConfiguration(), platformConfiguration.getLowFrequencyDriverConfiguration(), platformConfiguration.getRemoteSupportConfiguration(), serviceLevelConfiguration, platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration() );
		return updateConfiguration( newConfiguration );
	}
	
	@Override
	public synchronized boolean setTrustStoreConfiguration( TrustStoreConfiguration trustStoreConfiguration ) throws SerializeException {
		ApplianceMiniConfiguration newConfiguration = new ApplianceMiniConfiguration( platformConfiguration.getTimesyncConfiguration(), platformConfiguration.getLoggingConfiguration(), getPlatformConfiguration().getWebserviceConfiguration(), platformConfiguration.getNetworkConfiguration(), platformConfiguration.getLowFrequencyDriverConfiguration(), platformConfiguration.getRemoteSupportConfiguration(), platformConfiguration.getServiceLevelConfiguration(), trustStoreConfiguration, platformConfiguration.getClientVPNConfiguration() );
		return updateConfiguration( newConfiguration );
	}
	
	/**
	 * Returns the low-frequency driver section of whatever configuration is current once the
	 * manager's lock is taken.
	 */
	public synchronized LowFrequencyDriverConfiguration getLowFrequencyDriverConfiguration() {
		return platformConfiguration.getLowFrequencyDriverConfiguration();
	}
	
	/**
	 * Returns the single NetworkConfiguration of the current configuration, read under the
	 * manager's lock.
	 */
	public synchronized NetworkConfiguration getNetworkConfiguration() {
		return platformConfiguration.getNetworkConfiguration();
	}
	
	@Override
	public synchronized boolean setTimeConfiguration( DateTimeConfiguration newDateTimeConfiguration, TimeZoneConfiguration newTimeZoneConfiguration, TimesyncConfiguration newTimesyncConfiguration ) throws SerializeException {
		Map<Class<?>,String> configurationChanges = new HashMap<>();
		// The time zone entry carries its task argument as the map value; the date entry below
		// does likewise but only when a date is actually configured and has changed.
		if( newTimeZoneConfiguration.hasChanged() ) configurationChanges.put( TimeZoneConfiguration.class, newTimeZoneConfiguration.getTaskArgument() );
		if( newDateTimeConfiguration.hasConfiguration() && newDateTimeConfiguration.hasChanged() ) configurationChanges.put( DateTimeConfiguration.class, newDateTimeConfiguration.getTaskArgumentString() );
		// Timesync is compared with the current section by the change manager rather than by a
		// flag on the argument; its map value is null, so the key alone signals the change.
		if( configurationChangeManager.hasChanged( platformConfiguration.getTimesyncConfiguration(), newTimesyncConfiguration ) ) {
			configurationChanges.put( TimesyncConfiguration.class, null );
			ApplianceMiniConfiguration newConfiguration = new ApplianceMiniConfiguration( newTimesyncConfiguration, platformConfiguration.getLoggingConfiguration(), platformConfiguration.getWebserviceConfiguration(), platformConfiguration.getNetworkConfiguration(), platformConfiguration.getLowFrequencyDriverConfiguration(), platformConfiguration.getRemoteSupportConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration() );
			// Saving precedes replacing the field, so a SerializeException from saveConfiguration
			// leaves the current configuration untouched and skips the backend call.
			configurationStorage.saveConfiguration( newConfiguration );
			platformConfiguration = newConfiguration;
		}
		// An empty map means none of the three parts changed, so the backend is not called and
		// false is returned.
		if( configurationChanges.size() > 0 ) {
			backendControl.applyConfigurationChanges( configurationChanges );
			return true;
		}
		return false;
	}
	
	@Override
	public synchronized boolean setVPNConfiguration( ClientVPNConfiguration vpnConfiguration ) throws SerializeException {
		ApplianceMiniConfiguration newConfiguration = new ApplianceMiniConfiguration( platformConfiguration.getTimesyncConfiguration(), platformConfiguration.getLoggingConfiguration(), platformConfiguration.getWebserviceConfiguration(), platformConfiguration.getNetworkConfiguration(), platformConfiguration.getLowFrequencyDriverConfiguration(), platformConfiguration.getRemoteSupportConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), vpnConfiguration );
		return updateConfiguration( newConfiguration );
	}
	
	@Override
	protected Map<Class<?>,String> getConfigurationChanges( ApplianceMiniConfiguration newConfiguration ) throws SerializeException {
		Map<Class<?>,String> configurationChanges = super.getConfigurationChanges( newConfiguration );
		if( configurationChangeManager.hasChanged( platformConfiguration.getNetworkConfiguration(), newConfiguration.getNetworkConfiguration() ) ) configurationChanges.put( NetworkConfiguration.class, null );
		if( configurationChangeManager.hasChanged( getPlatformConfiguration().getLowFrequencyDriverConfiguration(), newConfiguration.getLowFrequencyDriverConfiguration() ) ) configurationChanges.put( LowFrequencyDriverConfiguration.class, null );
		return configurationChanges;
	}

}

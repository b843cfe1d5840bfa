/*
 * Keeps the current ApplianceConfiguration of a multi-interface appliance and changes it one
 * section at a time. Each setter builds a new ApplianceConfiguration from the eight sections of
 * the current one, swaps in the section it was given, and passes the result to the inherited
 * updateConfiguration, whose boolean it returns. setTimeConfiguration instead gathers time zone,
 * date and timesync changes itself, saves only the timesync part, and hands the gathered changes
 * to the backend. getConfigurationChanges adds a network entry to the change map the superclass
 * builds. The public methods are synchronized on the manager, so two of them never interleave
 * while one reads the current configuration and another replaces it.
 */
package at.draverel.esl.admin.platform.config.manager;

import at.draverel.esl.admin.platform.config.ApplianceConfiguration;
import at.draverel.esl.admin.platform.config.ApplianceWebserviceConfiguration;
import at.draverel.esl.admin.platform.config.DateTimeConfiguration;
import at.draverel.esl.admin.platform.config.LoggingConfiguration;
import at.draverel.esl.admin.platform.config.RemoteSupportConfiguration;
import at.draverel.esl.admin.platform.config.ServiceLevelConfiguration;
import at.draverel.esl.admin.platform.config.TimeZoneConfiguration;
import at.draverel.esl.admin.platform.config.TimesyncConfiguration;
import at.draverel.esl.admin.platform.config.TrustStoreConfiguration;
import at.draverel.esl.admin.platform.config.WebserviceConfiguration;
import at.draverel.esl.admin.platform.config.control.BackendControl;
import at.draverel.esl.admin.platform.config.network.AbstractNetworkConfiguration;
import at.draverel.esl.admin.platform.config.network.MultiNetworkInterfaceConfiguration;
import at.draverel.esl.admin.platform.config.storage.ConfigurationStorage;
import at.draverel.esl.admin.platform.config.vpn.ClientVPNConfiguration;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;

import java.util.HashMap;
import java.util.Map;

public class ApplianceConfigurationManager extends AbstractApplianceConfigurationManager<ApplianceConfiguration> {

	/**
	 * Hands both collaborators to the superclass; any InitializationException or
	 * SerializeException comes from that call, as this class adds no setup of its own.
	 */
	public ApplianceConfigurationManager( BackendControl backendControl, ConfigurationStorage<ApplianceConfiguration> configurationStorage ) throws InitializationException, SerializeException {
		super( backendControl, configurationStorage );
	}
	
	@Override
	public synchronized boolean setNetworkConfiguration( AbstractNetworkConfiguration networkConfiguration ) throws SerializeException {
		ApplianceConfiguration newConfiguration = new ApplianceConfiguration( ( MultiNetworkInterfaceConfiguration ) networkConfiguration, platformConfiguration.getTimesyncConfiguration(), platformConfiguration.getLoggingConfiguration(), getPlatformConfiguration().getWebserviceConfiguration(), platformConfiguration.getRemoteSupportConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration() );
		return updateConfiguration( newConfiguration );
	}
	
	@Override
	public synchronized boolean setTimesyncConfiguration( TimesyncConfiguration timesyncConfiguration ) throws SerializeException {
		ApplianceConfiguration newConfiguration = new ApplianceConfiguration( platformConfiguration.getNetworkConfiguration(), timesyncConfiguration, platformConfiguration.getLoggingConfiguration(), getPlatformConfiguration().getWebserviceConfiguration(), platformConfiguration.getRemoteSupportConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration() );
		return updateConfiguration( newConfiguration );
	}
	
	@Override
	public synchronized boolean setLoggingConfiguration( LoggingConfiguration loggingConfiguration ) throws SerializeException {
		ApplianceConfiguration newConfiguration = new ApplianceConfiguration( platformConfiguration.getNetworkConfiguration(), platformConfiguration.getTimesyncConfiguration(), loggingConfiguration, getPlatformConfiguration().getWebserviceConfiguration(), platformConfiguration.getRemoteSupportConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration() ); 
		return updateConfiguration( newConfiguration );
	}
	
	@Override
	public synchronized boolean setPlatformConfiguration( ApplianceConfiguration incomingConfiguration ) throws SerializeException {
		ApplianceConfiguration newConfiguration = new ApplianceConfiguration( incomingConfiguration.getNetworkConfiguration(), incomingConfiguration.getTimesyncConfiguration(), incomingConfiguration.getLoggingConfiguration(), getPlatformConfiguration().getWebserviceConfiguration(), platformConfiguration.getRemoteSupportConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration() );
		return updateConfiguration( newConfiguration );
	}
	
	@Override
	public synchronized boolean setApplianceWebserviceConfiguration( ApplianceWebserviceConfiguration webserviceConfiguration ) throws SerializeException {
		ApplianceConfiguration newConfiguration = new ApplianceConfiguration( platformConfiguration.getNetworkConfiguration(), platformConfiguration.getTimesyncConfiguration(), platformConfiguration.getLoggingConfiguration(), webserviceConfiguration, platformConfiguration.getRemoteSupportConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration() );
		return updateConfiguration( newConfiguration );
	}
	
	@Override
	public synchronized boolean setWebserviceConfiguration( WebserviceConfiguration webserviceConfiguration ) throws SerializeException {
		if( webserviceConfiguration instanceof ApplianceWebserviceConfiguration ) return setApplianceWebserviceConfiguration( ( ApplianceWebserviceConfiguration ) webserviceConfiguration );
		return false;
	}
	
	@Override
	public synchronized boolean setRemoteSupportConfiguration( RemoteSupportConfiguration remoteSupportConfiguration ) throws SerializeException {
		ApplianceConfiguration newConfiguration = new ApplianceConfiguration( platformConfiguration.getNetworkConfiguration(), platformConfiguration.getTimesyncConfiguration(), platformConfiguration.getLoggingConfiguration(), platformConfiguration.getWebserviceConfiguration(), remoteSupportConfiguration, platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration() );
		return updateConfiguration( newConfiguration );
	}
	
	/**
	 * Returns the network section of whatever configuration is current once the manager's lock is
	 * taken.
	 */
	public synchronized MultiNetworkInterfaceConfiguration getNetworkConfiguration() {
		return platformConfiguration.getNetworkConfiguration();
	}

	@Override
	public synchronized boolean setServiceLevelConfiguration( ServiceLevelConfiguration serviceLevelConfiguration ) throws SerializeException {
		ApplianceConfiguration newConfiguration = new ApplianceConfiguration( platformConfiguration.getNetworkConfiguration(), platformConfiguration.getTimesyncConfiguration(), platformConfiguration.getLoggingConfiguration(), platformConfiguration.getWebserviceConfiguration(), platformConfiguration.getRemoteSupportConfiguration(), serviceLevelConfiguration, platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration() );
		return updateConfiguration( newConfiguration );
	}
	
	@Override
	public synchronized boolean setTrustStoreConfiguration( TrustStoreConfiguration trustStoreConfiguration ) throws SerializeException {
		ApplianceConfiguration newConfiguration = new ApplianceConfiguration( platformConfiguration.getNetworkConfiguration(), platformConfiguration.getTimesyncConfiguration(), platformConfiguration.getLoggingConfiguration(), platformConfiguration.getWebserviceConfiguration(), platformConfiguration.getRemoteSupportConfiguration(), platformConfiguration.getServiceLevelConfiguration(), trustStoreConfiguration, platformConfiguration.getClientVPNConfiguration() );
		return updateConfiguration( newConfiguration );
	}
	
	@Override
	public synchronized boolean setVPNConfiguration( ClientVPNConfiguration vpnConfiguration ) throws SerializeException {
		ApplianceConfiguration newConfiguration = new ApplianceConfiguration( platformConfiguration.getNetworkConfiguration(), platformConfiguration.getTimesyncConfiguration(), platformConfiguration.getLoggingConfiguration(), platformConfiguration.getWebserviceConfiguration(), platformConfiguration.getRemoteSupportConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), vpnConfiguration );
		return updateConfiguration( newConfiguration );
	}
	
	@Override
	public synchronized boolean setTimeConfiguration( DateTimeConfiguration newDateTimeConfiguration, TimeZoneConfiguration newTimeZoneConfiguration, TimesyncConfiguration newTimesyncConfiguration ) throws SerializeException {
		Map<Class<?>,String> configurationChanges = new HashMap<>();
		// The time zone entry carries its task argument as the map value; the date entry below
		// does likewise but is added only when a date is actually configured and has changed.
		if( newTimeZoneConfiguration.hasChanged() ) configurationChanges.put( TimeZoneConfiguration.class, newTimeZoneConfiguration.getTaskArgument() );
		if( newDateTimeConfiguration.hasConfiguration() && newDateTimeConfiguration.hasChanged() ) configurationChanges.put( DateTimeConfiguration.class, newDateTimeConfiguration.getTaskArgumentString() );
		// Timesync is compared against the current section by the change manager rather than by a
		// flag on the argument; its map value is null, so the key alone signals the change.
		if( configurationChangeManager.hasChanged( platformConfiguration.getTimesyncConfiguration(), newTimesyncConfiguration ) ) {
			configurationChanges.put( TimesyncConfiguration.class, null );
			ApplianceConfiguration newConfiguration = new ApplianceConfiguration( platformConfiguration.getNetworkConfiguration(), newTimesyncConfiguration, platformConfiguration.getLoggingConfiguration(), getPlatformConfiguration().getWebserviceConfiguration(), platformConfiguration.getRemoteSupportConfiguration(), platformConfiguration.getServiceLevelConfiguration(), platformConfiguration.getTrustStoreConfiguration(), platformConfiguration.getClientVPNConfiguration() );
			// Saving comes before the field is replaced, so if saveConfiguration throws
			// SerializeException the current configuration stays as it was and the backend is not
			// called.
			configurationStorage.saveConfiguration( newConfiguration );
			platformConfiguration = newConfiguration;
		}
		// An empty map means none of the three parts changed, so the backend is left alone and
		// false is returned.
		if( configurationChanges.size() > 0 ) {
			backendControl.applyConfigurationChanges( configurationChanges );
			return true;
		}
		return false;
	}
	
	@Override
	protected Map<Class<?>,String> getConfigurationChanges( ApplianceConfiguration newConfiguration ) throws SerializeException {
		Map<Class<?>,String> configurationChanges = super.getConfigurationChanges( newConfiguration );
		if( configurationChangeManager.hasChanged( getPlatformConfiguration().getNetworkConfiguration(), newConfiguration.getNetworkConfiguration() ) ) configurationChanges.put( MultiNetworkInterfaceConfiguration.class, null );
		return configurationChanges;
	}

}

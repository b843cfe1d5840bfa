/*
 * Pushes configuration and operation-mode changes to a Welrilix access point over
 * WelrilixAccessPointConfigClient and reports each attempt as an OperationResult.
 * updateAccessPointConfig assembles a full AccessPointConfiguration from the goal holder, the
 * current holder and global Config values. It sends it with up to five tries and, on success,
 * returns a holder built from the goal. The two changeOperationMode variants differ only in where
 * the service address comes from, then share innerChangeOperationMode. The goal-based variant
 * reads the SSL flag set by init, which stays false until init is called.
 */
package at.draverel.esl.server.provisioning.welrilix;

import at.draverel.esl.admin.platform.DefaultAccessPointSystemAttributes;
import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.admin.platform.config.LogLevel;
import at.draverel.esl.admin.platform.config.LoggingConfiguration;
import at.draverel.esl.admin.platform.config.SSLConfiguration;
import at.draverel.esl.admin.platform.config.TimesyncConfiguration;
import at.draverel.esl.admin.platform.config.TrustStoreConfiguration;
import at.draverel.esl.admin.platform.config.WebserviceConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.AccessPointConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.AutoConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.BroadcastConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.ProtectionLevelConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.ThinAPConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.WirelessConfiguration;
import at.draverel.esl.admin.platform.config.network.NetworkConfiguration;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.msp.MSPConfiguration;
import at.draverel.esl.server.MSPConfigurationBuilder;
import at.draverel.esl.server.provisioning.ModuleSpecificSettings;
import at.draverel.esl.server.provisioning.configuration.ConfigurationModule;
import at.draverel.esl.server.provisioning.configuration.OperationResult;
import at.draverel.esl.server.provisioning.configuration.SuccessState;
import at.draverel.esl.server.provisioning.field.BaseExtConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicConfigHolder;
import at.draverel.esl.server.provisioning.field.BasicFields;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import org.apache.commons.lang.StringUtils;

/**
 * Pushes configuration and operation mode to Welrilix access points through
 * WelrilixAccessPointConfigClient. Init, RF module and password change are not supported and throw
 * UnsupportedOperationException.
 */
public class WelrilixConfigurationModule implements ConfigurationModule {

	private static final ESLLogger logger = ESLLogger
			.getLogger(WelrilixConfigurationModule.class);

	/**
	 * Upper bound on send attempts in sendConfiguration: at most five WebserviceException failures
	 * before it gives up.
	 */
	private static final int MAX_SEND_CONFIGURATION_TRIES = 5;

	/**
	 * Volatile so a flag flipped by start or stop on one thread is seen by isRunning on another.
	 */
	private volatile boolean isRunning = false;

	/**
	 * Written only by init and read only by the goal-based changeOperationMode; the other paths
	 * take the SSL flag from the current holder.
	 */
	private boolean sslEnabled = false;

	@Override
	public boolean setup(BaseExtConfigHolder currentConfig) {
		// No preparation is needed, so setup always reports success.
		return true;
	}

	@Override
	public OperationResult updateAccessPointConfig(
			BasicConfigHolder configUpdateGoal,
			BaseExtConfigHolder currentConfig) {

			// Assumes currentConfig is an WelrilixConfigHolder. Any other holder type throws
			// ClassCastException here.
			WelrilixConfigHolder imagoConfigHolder = (WelrilixConfigHolder) currentConfig;

			// Auto configuration is always sent as enabled, whatever the holders contain.
			AutoConfiguration autoConfiguration = AutoConfiguration.ENABLED;

			WirelessConfiguration wirelessConfiguration = null;
			// The goal's channel wins when set; otherwise the current channel is resent, so the
			// full configuration keeps it.
			if (configUpdateGoal.isSet(BasicFields.WIRELESS_CHANNEL)) {
				wirelessConfiguration = new WirelessConfiguration(
						configUpdateGoal.getWirelessChannel());
			} else {
				wirelessConfiguration = new WirelessConfiguration(
						imagoConfigHolder.getBasicConfig().getWirelessChannel());
			}

			NetworkConfiguration networkConfiguration = null;

			// A null or empty goal hostname falls back to a default derived from the current
			// holder's AP id.
			boolean targetConfigHasSomeHostname = configUpdateGoal
					.getHostname() != null
					&& !configUpdateGoal.getHostname().isEmpty();
			String hostname = targetConfigHasSomeHostname ? configUpdateGoal
					.getHostname() : DefaultAccessPointSystemAttributes
					.createDefaultHostname(currentConfig.getBasicConfig()
							.getApId());
			// A static network setup is sent only when the goal carries a non-empty address;
			// otherwise only the hostname goes in.
			if (configUpdateGoal.getAddress() != null
					&& !configUpdateGoal.getAddress().isEmpty()) {
				String address = configUpdateGoal.getAddress();
				String mask = configUpdateGoal.getSubnetMask();
				String gateway = configUpdateGoal.getGatewayAddress();
				String dns = configUpdateGoal.getDnsAddress();
				// An address of only spaces, or a blank mask, ends the call here with a result
				// that has no state and no holder, before anything is sent. Gateway and DNS may be
				// blank.
				if (StringUtils.isBlank(address) || StringUtils.isBlank(mask)) {
					logger.warn("Tried to send config with problematic network configuration.");
					return new OperationResult();
				}
				networkConfiguration = new NetworkConfiguration(hostname,
						address, mask, gateway, dns, "");
			} else {
				networkConfiguration = new NetworkConfiguration(hostname);
			}

			TimesyncConfiguration timesyncConfiguration = new TimesyncConfiguration(
					Config.isTimesyncEnabled(), Config.getTimeServer(),
					Config.getTimesyncUpdateIntervalInMinutes());

			MSPConfiguration mspConfiguration = null;
			// If the MSP configuration cannot be built, the exception is logged and null is passed
			// on; the send still goes ahead.
			try {
				mspConfiguration = MSPConfigurationBuilder
						.createMSPConfigurationForAccessPoint(new EnvironmentProperties(
								false));
			} catch (InitializationException e) {
				logger.logException(e);
			}

			BroadcastConfiguration broadcastConfiguration = new BroadcastConfiguration(
					Config.isBroadcastEnabled(),
					Config.getBroadcastIntervalInMinutes(), Config
							.getBroadcastPort());

			LoggingConfiguration loggingConfiguration = new LoggingConfiguration(
					LogLevel.parseString(Config.getLogLevel()),
					Config.getLogSocketAppenderPort(),
					Config.getLogSocketAppenderRemoteAddress(),
					Config.isLogSocketAppenderEnabled());

			// The SSL, webservice, trust store and protection level parts are default-constructed
			// objects, so they are never taken from the holders.
			AccessPointConfiguration accessPointConfiguration = new AccessPointConfiguration(
					autoConfiguration, wirelessConfiguration,
					networkConfiguration, timesyncConfiguration,
					mspConfiguration, broadcastConfiguration,
					loggingConfiguration, new SSLConfiguration(),
					new WebserviceConfiguration(), new TrustStoreConfiguration(),
					new ThinAPConfiguration(7353),
					new ProtectionLevelConfiguration());

			OperationResult configResult = new OperationResult();
			// Result holder with discovery time 0; it receives values only when the send succeeds.
			WelrilixConfigHolder resultConfigHolder = new WelrilixConfigHolder(
					0);

			boolean sendSuccessful = false;
			try {
				sendSuccessful = sendConfiguration(imagoConfigHolder,
						accessPointConfiguration);

				if (sendSuccessful) {
					// On success the result mirrors the goal, minus the port, which customOvertake
					// skips.
					resultConfigHolder.customOvertake(configUpdateGoal);

					if (configUpdateGoal.isSet(BasicFields.IP_ADDRESS)) {
						String address = configUpdateGoal.getAddress();
						if (!address.equals(currentConfig.getBasicConfig()
								.getAddress()))
							configResult.setRequiresServiceReinit(true);
					}
				}
			} catch (SerializeException se) {
				// A serialization failure ends as NOT_SUCCESSFUL; the result still carries the
				// empty holder.
				logger.logException(se);
			}
			configResult
					.setState(sendSuccessful ? SuccessState.SUCCESSFUL
							: SuccessState.NOT_SUCCESSFUL);
			// The holder is attached even on failure, and is then empty.
			configResult.setExtHolder(resultConfigHolder);
			return configResult;

	}

	/**
	 * Tries the send up to MAX_SEND_CONFIGURATION_TRIES times on one client and returns true at
	 * the first attempt that throws nothing. A client that cannot be created yields false with no
	 * retries. A SerializeException escapes to the caller after the client is shut down.
	 */
	private boolean sendConfiguration(
			WelrilixConfigHolder imagoConfigHolder,
			AccessPointConfiguration accessPointConfiguration
			) throws SerializeException {

		ServiceAddress newServiceAddress = createAccessPointServiceAddress(imagoConfigHolder);
		WelrilixAccessPointConfigClient configClient = null;
		int retry = 0;
		try {
			configClient = new WelrilixAccessPointConfigClient(newServiceAddress);
			// Attempts 0 to 4 run; if all five throw WebserviceException, the loop ends and false
			// is returned below.
			while (retry < MAX_SEND_CONFIGURATION_TRIES) {
				try {
					logger.info("---------------------------retryCount: "
							+ retry);
					configClient.sendConfiguration(accessPointConfiguration);
					// The finally block still shuts the client down after this return.
					return true;
				} catch (WebserviceException exc) {
					logger.logExceptionIfDebugEnabled(exc);
					logger.warn("Failed to send configuration to %s: %s.",
							new Object[] { newServiceAddress, exc.getMessage() });
				}
				retry++;
			}
		} catch (InitializationException ie) {
			logger.logExceptionIfDebugEnabled(ie);
			logger.warn("Failed to create configuration client to %s: %s",
					new Object[] { newServiceAddress, ie.getMessage() });
		} finally {
			// The client is null only when its constructor threw.
			if (configClient != null) {
				configClient.shutdown();
			}
		}
		return false;
	}

	private ServiceAddress createAccessPointServiceAddress(
			WelrilixConfigHolder imagoConfigHolder) {
		// Address and port come from the current basic config, and the SSL flag from the holder's
		// own IS_SSL_ENABLED field.
		return createAccessPointServiceAddress(imagoConfigHolder.isSslEnabled(),
				imagoConfigHolder.getBasicConfig().getAddress(), imagoConfigHolder.getBasicConfig().getPort());
	}

	private ServiceAddress createAccessPointServiceAddress(boolean sslEnabled, String address, int port) {
		// Fixed user name "admin" paired with the administration password from Config.
		ServiceAddress serviceAddress = new ServiceAddress(sslEnabled,
				address, port, "admin",
				Config.getAccessPointAdministrationPassword());
		return serviceAddress;
	}


	@Override
	public boolean isRunning() {
		return isRunning;
	}

	@Override
	public void start() {
		// Only the flag changes; no thread or connection is opened here.
		isRunning = true;
	}

	@Override
	public void stop() {
		isRunning = false;

	}

	/**
	 * Settings are not stored here; innerChangeOperationMode receives them with each call instead.
	 */
	@Override
	public void receive(ModuleSpecificSettings settings) {
	}

	@Override
	public OperationResult initAccessPoint(BaseExtConfigHolder currentConfig) {
		// Callers must not route these three calls here; each throws instead of returning a
		// result.
		throw new UnsupportedOperationException("initAccessPoint(...) is not supposed to be used for the welrilix AP");
	}

	@Override
	public OperationResult turnOnRfModule(BaseExtConfigHolder currentConfig) {
		throw new UnsupportedOperationException("turnOnRfModule(...) is not supposed to be used for the welrilix AP");
	}

	@Override
	public OperationResult changePassword(BaseExtConfigHolder currentConfig) {
		throw new UnsupportedOperationException("changePassword(...) is not supposed to be used for the welrilix AP");
	}

	/**
	 * On success the result holder carries only the thin AP mode flag. On any caught failure the
	 * returned result has no state and no holder set. If settings is not WelrilixModuleSettings,
	 * the cast throws ClassCastException, which is not caught.
	 */
	private OperationResult innerChangeOperationMode(ModuleSpecificSettings settings, ServiceAddress newServiceAddress) {
		WelrilixAccessPointConfigClient configClient = null;
		OperationResult result = new OperationResult();
		WelrilixConfigHolder resultConfigHolder = new WelrilixConfigHolder(0);

			try {
				WelrilixModuleSettings imagoSettings = (WelrilixModuleSettings) settings;
				configClient = new WelrilixAccessPointConfigClient(newServiceAddress);

				// Thin mode is read once because it is both sent and stored in the result holder.
				boolean thinModeEnabled = imagoSettings.getServerSettings().get(CommonFields.USE_THIN_MODE).getBoolValue();
				// If this throws, the holder is never set and the result stays without state.
				configClient.sendOperationMode(thinModeEnabled,
						imagoSettings.getServerSettings().get(CommonFields.USE_OUTBOUND_MODE).getBoolValue(),
						imagoSettings.getServerSettings().get(CommonFields.APC_ADDRESS).getStringValue(),
						imagoSettings.getServerSettings().get(CommonFields.APC_PORT).getIntValue(),
						imagoSettings.getServerSettings().get(CommonFields.USE_THIN_SSL).getBoolValue()
				);

				// create ConfigHolder after operation change was successful
				resultConfigHolder.setThinAPModeEnabled(thinModeEnabled);
				// Only the thin AP flag is set; the other fields keep the values of a new holder,
				// such as TLS false.
				result.setExtHolder(resultConfigHolder);
				result.setState(SuccessState.SUCCESSFUL);


			} catch (SerializeException se) {
				logger.warn("Failed to serialize operation mode for Welrilix Access Point.");
				logger.logExceptionIfDebugEnabled(se);
			} catch (WebserviceException exc) {
				logger.warn("Failed to send operation mode to %s: %s.",
						new Object[] { newServiceAddress, exc.getMessage() });
				logger.logExceptionIfDebugEnabled(exc);
			} catch (InitializationException ie) {
				logger.warn("Failed to create welrilix access point config client to %s: %s",
						new Object[] { newServiceAddress, ie.getMessage() });
				logger.logExceptionIfDebugEnabled(ie);
			} finally {
				if (configClient != null) {
					configClient.shutdown();
				}
			}

		return result;
	}

	@Override
	public OperationResult changeOperationMode(
			ModuleSpecificSettings settings, BaseExtConfigHolder currentConfig) {
		// Casts to WelrilixConfigHolder, so any other holder type throws ClassCastException here.
		ServiceAddress newServiceAddress = createAccessPointServiceAddress((WelrilixConfigHolder) currentConfig);
		return innerChangeOperationMode(settings, newServiceAddress);
	}

	@Override
	public OperationResult changeOperationMode(
			ModuleSpecificSettings settings, BasicConfigHolder configUpdateGoal) {
		// Address and port come from the goal, while SSL uses the flag from init, which is false
		// if init was never called.
		ServiceAddress newServiceAddress = createAccessPointServiceAddress(this.sslEnabled, configUpdateGoal.getAddress(), configUpdateGoal.getPort());
		return innerChangeOperationMode(settings, newServiceAddress);
	}

	@Override
	public void init(boolean sslEnabled) {
		this.sslEnabled = sslEnabled;
	}
}

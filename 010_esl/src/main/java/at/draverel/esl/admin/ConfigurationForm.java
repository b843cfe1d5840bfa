/*
 * Holds one admin web-interface form as two maps keyed by field name: the field values and a list
 * of messages for each field. It converts between those maps, the platform configuration objects
 * and a DOM document. A constructor picks the form by name or by the configuration type it
 * receives. It runs the matching init method to create the field keys with empty placeholders,
 * then overwrites them with the configuration's current values. Callers then change fields through
 * setValue or addValue, attach validation text with addMessage, render the form with a toXML
 * variant and read it back with the matching to...Configuration method.
 */
package at.draverel.esl.admin;

import at.draverel.esl.admin.platform.config.ApplianceWebserviceConfiguration;
import at.draverel.esl.admin.platform.config.DateTimeConfiguration;
import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.esl.admin.platform.config.LogLevel;
import at.draverel.esl.admin.platform.config.LoggingConfiguration;
import at.draverel.esl.admin.platform.config.LowFrequencyDriverConfiguration;
import at.draverel.esl.admin.platform.config.SSLConfiguration;
import at.draverel.esl.admin.platform.config.ServiceLevelConfiguration;
import at.draverel.esl.admin.platform.config.TimeZoneConfiguration;
import at.draverel.esl.admin.platform.config.TimesyncConfiguration;
import at.draverel.esl.admin.platform.config.TrustStoreConfiguration;
import at.draverel.esl.admin.platform.config.WebserviceConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.BroadcastConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.ThinAPConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.WirelessConfiguration;
import at.draverel.esl.admin.platform.config.network.BridgeNetworkConfiguration;
import at.draverel.esl.admin.platform.config.network.MultiNetworkInterfaceConfiguration;
import at.draverel.esl.admin.platform.config.network.NetworkConfiguration;
import at.draverel.esl.admin.platform.config.network.NetworkInterfaceConfiguration;
import at.draverel.esl.admin.platform.config.network.NetworkInterfaceConfigurationEntry;
import at.draverel.esl.admin.platform.config.vpn.ClientVPNConfiguration;
import at.draverel.esl.certificate.ESLTrustStore;
import at.draverel.esl.core.ESLSystemDefaults;
import at.draverel.esl.core.OutputPower;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.msp.MSPConfiguration;
import at.draverel.esl.xml.KeyStoreXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.XMLToolkit;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConfigurationForm {

	static ESLLogger logger = ESLLogger.getLogger(ConfigurationForm.class);

	/**
	 * Form identifiers. The string constructor dispatches on them, and toXML uses the form's
	 * identifier as the name of the document's root element, so renaming one changes the XML the
	 * page receives.
	 */
	public static final String WIRELESS_FORM = "wireless-form";
	public static final String NETWORK_FORM = "network-form";
	public static final String MULTI_NETWORK_FORM = "multi-network-form";
	public static final String DATETIME_FORM = "datetime-form";
	public static final String MSP_FORM = "msp-form";
	public static final String AUTOCONFIG_FORM = "autoConfig-form";
	public static final String BROADCAST_FORM = "broadcast-form";
	public static final String RF_POWER_FORM = "rf-power-form";
	public static final String LOGGING_FORM = "logging-form";
	public static final String SERIAL_FORM = "serial-form";
	public static final String LF_FORM = "lf-form";
	public static final String SSL_CONFIGURATION_FORM = "ssl-form";
	public static final String WS_CONFIGURATION_FORM = "ws-form";
	public static final String TRUSTSTORE_CONFIGURATION_FORM = "truststore-form";
	public static final String SERVICE_LEVEL_CONFIGURATION_FORM = "service-level-form";
	public static final String VPN_FORM = "vpn-form";
	public static final String COMM_DAEMON_FORM = "comm-daemon-form";

	/**
	 * Creates the empty DOM documents that the toXML variants fill.
	 */
	private final XMLToolkit xmlToolkit;

	private final String formName;

	/**
	 * Maps each field name to its current text value; an empty string marks a field that has not
	 * been filled. setValue only replaces keys already here, so the init methods fix which fields
	 * a form accepts.
	 */
	private Map<String, String> values;
	/**
	 * Maps each field name to its validation messages. A key missing here makes addMessage ignore
	 * that field, and the toXML variants render only the first message of each list.
	 */
	private Map<String, List<String>> messages;

	/**
	 * Builds an empty form of the named type, with every declared field set to the empty string.
	 * The multi-network form gets empty maps, so it has no fields until addValue creates them. Any
	 * name not in the chain, VPN_FORM included, throws InitializationException before formName is
	 * assigned.
	 */
	public ConfigurationForm(final String formName) throws InitializationException {
		xmlToolkit = new XMLToolkit();

		if (formName.equals(WIRELESS_FORM)) {
			initWirelessForm();
		} else if (formName.equals(NETWORK_FORM)) {
			initNetworkForm();
		} else if (formName.equals(MULTI_NETWORK_FORM)) {
			this.values = new HashMap<String, String>();
			this.messages = new HashMap<String, List<String>>();
		} else if (formName.equals(DATETIME_FORM)) {
			initTimesyncForm();
		} else if (formName.equals(MSP_FORM)) {
			initMSPForm();
		} else if (formName.equals(AUTOCONFIG_FORM)) {
			initAutoConfigForm();
		} else if (formName.equals(BROADCAST_FORM)) {
			initBroadcastForm();
		} else if (formName.equals(LOGGING_FORM)) {
			initLoggingForm();
		} else if (formName.equals(SERIAL_FORM)) {
			initSerialForm();
		} else if (formName.equals(RF_POWER_FORM)) {
			initRfPowerForm();
		} else if (formName.equals(LF_FORM)) {
			initLFForm();
		} else if (formName.equals(SSL_CONFIGURATION_FORM)) {
			initSSLConfigurationForm();
		} else if (formName.equals(WS_CONFIGURATION_FORM)) {
			initWebserviceConfigurationForm();
		} else if (formName.equals(TRUSTSTORE_CONFIGURATION_FORM)) {
			initTrustStoreConfigurationForm();
		} else if (formName.equals(SERVICE_LEVEL_CONFIGURATION_FORM)) {
			initServiceLevelConfigurationForm();
		} else if (formName.equals(COMM_DAEMON_FORM)) {
			initAPCSettingsForm();
		} else {
			throw new InitializationException("Form type not supported");
		}

		this.formName = formName;
	}

	/**
	 * The typed constructors below share one order: create the toolkit, set formName, run the
	 * form's init method so every key exists with a placeholder, then put the configuration's
	 * values over them. Putting values before init would lose them, because init replaces both
	 * maps.
	 */
	public ConfigurationForm(final ServiceLevelConfiguration serviceLevelConfiguration)
			throws InitializationException {
		this.formName = SERVICE_LEVEL_CONFIGURATION_FORM;
		xmlToolkit = new XMLToolkit();
		initServiceLevelConfigurationForm();
		values.put("serviceLevel", String.valueOf(serviceLevelConfiguration.getLevel()));
	}

	public ConfigurationForm(final MultiNetworkInterfaceConfiguration networkConfiguration)
			throws InitializationException {
		this.formName = MULTI_NETWORK_FORM;
		xmlToolkit = new XMLToolkit();
		// The multi-network form takes its keys from the configuration's interfaces, so its init
		// fills real values instead of starting from placeholders.
		initMultiNetworkForm(networkConfiguration);
	}

	public ConfigurationForm(final TrustStoreConfiguration trustStoreConfiguration)
			throws InitializationException {
		this.formName = TRUSTSTORE_CONFIGURATION_FORM;
		xmlToolkit = new XMLToolkit();
		initTrustStoreConfigurationForm();
		values.put("useDefaultTrustStore", String.valueOf(trustStoreConfiguration.isUseDefaultTrustStore()));
	}

	public ConfigurationForm(final LowFrequencyDriverConfiguration lowFrequencyDriverConfiguration)
			throws InitializationException {
		xmlToolkit = new XMLToolkit();
		formName = LF_FORM;
		initLFForm();
		values.put("enabled", String.valueOf(lowFrequencyDriverConfiguration.isEnabled()));
	}

	public ConfigurationForm(final MSPConfiguration mspConfiguration, final boolean autoConfig)
			throws InitializationException {
		xmlToolkit = new XMLToolkit();

		formName = MSP_FORM;
		initMSPForm();
		values.put("relayHostname", mspConfiguration.getHost());

		values.put("port", String.valueOf(mspConfiguration.getPort()));

		values.put("username", mspConfiguration.getUsername());
		values.put("password", mspConfiguration.getPassword());
		values.put("path", mspConfiguration.getPath());
		values.put("enabled", String.valueOf(mspConfiguration.isEnabled()));
		values.put("uploadInterval", String.valueOf(mspConfiguration.getUploadInterval()));

		// The autoConfig flag is not part of MSPConfiguration; it is kept as a separate field that
		// toAutoConfigConfiguration reads back.
		values.put("autoConfig", String.valueOf(autoConfig));
	}

	public ConfigurationForm(final NetworkConfiguration networkInfo, final boolean autoConfig)
			throws InitializationException {
		xmlToolkit = new XMLToolkit();

		formName = NETWORK_FORM;
		initNetworkForm();
		values.put("hostname", networkInfo.getHostName());
		// The DHCP flag is stored as "true" or "false". When toNetworkConfiguration reads back
		// "true", it ignores the address fields.
		values.put("dhcp", String.valueOf(networkInfo.isDhcp()));
		values.put("address", networkInfo.getAddress());
		values.put("gateway", networkInfo.getGateway());
		values.put("nameserver1", networkInfo.getNameServer1());
		values.put("nameserver2", networkInfo.getNameServer2());
		values.put("netmask", networkInfo.getNetmask());
		values.put("autoConfig", String.valueOf(autoConfig));
	}

	/**
	 * Takes time sync and time zone from two configurations. The day, month, year, hours, minutes
	 * and fixedDateTime fields stay empty until toXML(DateTimeConfiguration) fills them through
	 * updateDateTime.
	 */
	public ConfigurationForm(final TimesyncConfiguration timesyncConfiguration,
			final TimeZoneConfiguration timeZoneConfiguration, final boolean autoConfig)
			throws InitializationException {
		xmlToolkit = new XMLToolkit();

		formName = DATETIME_FORM;
		initTimesyncForm();
		values.put("updateInterval", String.valueOf(timesyncConfiguration.getUpdateInterval()));
		values.put("timeServer", timesyncConfiguration.getTimeServer());
		values.put("enabled", String.valueOf(timesyncConfiguration.isEnabled()));
		values.put("autoConfig", String.valueOf(autoConfig));
		values.put("timeZone", timeZoneConfiguration.getTimeZoneString());
	}

	public ConfigurationForm(final WirelessConfiguration transmissionConfiguration,
			final boolean autoConfig) throws InitializationException {
		xmlToolkit = new XMLToolkit();

		formName = WIRELESS_FORM;
		initWirelessForm();
		values.put("autoConfig", String.valueOf(autoConfig));
		// A configuration without a channel stores the empty string, which toWirelessConfiguration
		// turns back into a default WirelessConfiguration without parsing.
		values.put("wirelessChannel", transmissionConfiguration.getChannel() != null ? Integer
				.toString(transmissionConfiguration.getChannel().getChannelId()) : "");
	}

	public ConfigurationForm(final DeviceMode deviceMode, final boolean autoConfigEnabled)
			throws InitializationException {
		xmlToolkit = new XMLToolkit();

		formName = AUTOCONFIG_FORM;
		initAutoConfigForm();
		// The device mode is stored as its enum constant name.
		values.put("deviceMode", deviceMode.name());
		values.put("autoConfig", String.valueOf(autoConfigEnabled));
	}

	public ConfigurationForm(final BroadcastConfiguration broadcastConfiguration, final boolean autoConfig)
			throws InitializationException {
		xmlToolkit = new XMLToolkit();

		formName = BROADCAST_FORM;
		initBroadcastForm();

		values.put("enabled", String.valueOf(broadcastConfiguration.isBroadcastEnabled()));
		values.put("broadcastPort", String.valueOf(broadcastConfiguration.getBroadcastPort()));
		values.put("broadcastIntervalInMinutes",
				String.valueOf(broadcastConfiguration.getTimeIntervalInMinutes()));
		values.put("autoConfig", String.valueOf(autoConfig));
	}

	public ConfigurationForm(final LoggingConfiguration loggingConfiguration, final boolean autoConfig)
			throws InitializationException {
		xmlToolkit = new XMLToolkit();

		formName = LOGGING_FORM;
		initLoggingForm();

		values.put("socketAppenderEnabled",
				String.valueOf(loggingConfiguration.isSocketAppenderEnabled()));
		values.put("socketPort", String.valueOf(loggingConfiguration.getSocketAppenderPort()));
		// The level is stored with toString, the same text toXML uses as the id of each logLevel
		// entry and that toLoggingConfiguration hands to LogLevel.parseString.
		values.put("logLevel", loggingConfiguration.getLogLevel().toString());
		values.put("socketRemoteAddress", loggingConfiguration.getSocketRemoteAddress());
		values.put("autoConfig", String.valueOf(autoConfig));
	}

	public ConfigurationForm(final OutputPower radioOutputPowerLevel, final boolean autoConfig)
			throws InitializationException {
		xmlToolkit = new XMLToolkit();

		formName = RF_POWER_FORM;
		initRfPowerForm();
		// Stores the enum constant name, the same text toXML(OutputPower) uses as each rf-setting
		// id and toRfPowerSetting passes to OutputPower.valueOf.
		values.put("rfPower", String.valueOf(radioOutputPowerLevel.name()));
		values.put("autoConfig", String.valueOf(autoConfig));
	}

	public ConfigurationForm(final SSLConfiguration sslConfiguration, final boolean autoConfig)
			throws InitializationException {
		xmlToolkit = new XMLToolkit();

		formName = SSL_CONFIGURATION_FORM;
		initSSLConfigurationForm();
		values.put("verifyClientCertificates",
				String.valueOf(sslConfiguration.isVerifyClientCertificates()));
	}

	/**
	 * Builds the appliance variant on top of the plain webservice form. The chained constructor
	 * sets formName to the webservice form and fills the shared fields, then the interface fields
	 * and jerseyPort are added. jerseyPortSSL is written last because the appliance init first
	 * puts an empty placeholder under that key.
	 */
	public ConfigurationForm(final DeviceMode deviceMode, final ApplianceWebserviceConfiguration webserviceConfiguration,
			final int defaultPort, final int webservicePort, final Collection<String> availableNetworkInterfaces)
			throws InitializationException {
		this(deviceMode, webserviceConfiguration, defaultPort);

		initApplianceWebserviceConfigurationForm(webserviceConfiguration, availableNetworkInterfaces);
		// Puts defaultPort again with the same value and adds jerseyPort holding webservicePort,
		// each with a fresh empty message list.
		addDefaultAppliancePort(defaultPort, webservicePort);
		values.put("jerseyPortSSL", webserviceConfiguration.getWebservicePortState().name());
	}

	public ConfigurationForm(final DeviceMode deviceMode, final WebserviceConfiguration webserviceConfiguration,
			final int defaultPort) throws InitializationException {
		xmlToolkit = new XMLToolkit();

		formName = WS_CONFIGURATION_FORM;
		initWebserviceConfigurationForm();
		// Adds defaultPort with its own empty message list, so setValue can update it and
		// addMessage can attach text to it.
		addDefaultWebservicePort(defaultPort);

		values.put("deviceMode", deviceMode.name());
		values.put("httpPortEnabled", String.valueOf(webserviceConfiguration.isHttpPortEnabled()));
		values.put("httpsPortEnabled", String.valueOf(webserviceConfiguration.isHttpsPortEnabled()));
		values.put("defaultServicePortSSL", webserviceConfiguration.getDefaultServiceState().name());
	}

	public ConfigurationForm(final ClientVPNConfiguration vpnConfiguration)
			throws InitializationException {
		xmlToolkit = new XMLToolkit();
		formName = VPN_FORM;
		initVPNForm(vpnConfiguration);
	}

	/**
	 * The thin-AP configuration's own port is not stored in any field; toThinAPConfiguration takes
	 * it from the previous configuration instead.
	 */
	public ConfigurationForm(final DeviceMode deviceMode, final ThinAPConfiguration thinAPConfiguration) throws InitializationException {
		xmlToolkit = new XMLToolkit();
		formName = COMM_DAEMON_FORM;
		initAPCSettingsForm();
		values.put("deviceMode", deviceMode.name());
		values.put("thinMode", String.valueOf(thinAPConfiguration.isModeEnabled()));
		values.put("outboundMode", String.valueOf(thinAPConfiguration.isOutboundModeEnabled()));
		values.put("apc-address", thinAPConfiguration.getApcAddress());
		values.put("apc-port", String.valueOf(thinAPConfiguration.getApcPort()));
		values.put("tlsEnabled", String.valueOf(thinAPConfiguration.isTLSEnabled()));
		values.put("tlsStrictVerificationEnabled", String.valueOf(thinAPConfiguration.isTLSStrictVerficationEnabled()));
	}

	private void initServiceLevelConfigurationForm() {
		this.values = new HashMap<String, String>();
		this.values.put("serviceLevel", "");
		this.messages = new HashMap<String, List<String>>();
		this.messages.put("serviceLevel", new ArrayList<String>());
	}

	private void initTrustStoreConfigurationForm() {
		this.values = new HashMap<String, String>();
		this.values.put("useDefaultTrustStore", "");
		this.messages = new HashMap<String, List<String>>();
		this.messages.put("useDefaultTrustStore", new ArrayList<String>());
	}

	/**
	 * Extends maps already created by the webservice init, so it must run after
	 * initWebserviceConfigurationForm. Interface fields only appear with two or more interfaces.
	 * With one or none the form has no "interfaces" key, and toApplianceWebserviceConfiguration
	 * then reports no disabled interfaces.
	 */
	private void initApplianceWebserviceConfigurationForm(final ApplianceWebserviceConfiguration webserviceConfiguration,
			final Collection<String> availableNetworkInterfaces) {
		this.values.put("jerseyPortSSL", "");
		this.messages.put("jerseyPortSSL", new ArrayList<String>());

		if (availableNetworkInterfaces.size() > 1) {
			// more than one interface available, display interface checkboxes
			this.values.put("interfaces", Joiner.on(";").join(availableNetworkInterfaces));
			this.messages.put("interfaces", new ArrayList<String>());

			// Each interface gets a "<name>_interface" checkbox field, holding "true" unless the
			// configuration lists that interface as disabled. Example: interfaces eth0 and eth1
			// with eth1 disabled give interfaces "eth0;eth1", eth0_interface "true" and
			// eth1_interface "false".
			for (String networkInterfaceName : availableNetworkInterfaces) {
				this.values.put(networkInterfaceName + "_interface", webserviceConfiguration.hasDisabledInterfaces() ? String
						.valueOf(!webserviceConfiguration.getDisabledInterfaces().contains(networkInterfaceName)) : "true");
				this.messages.put(networkInterfaceName + "_interface", new ArrayList<String>());
			}
		}
	}

	/**
	 * Declares the fields shared with the appliance variant; defaultPort and jerseyPort are added
	 * separately by the port helpers further down.
	 */
	private void initWebserviceConfigurationForm() {
		this.values = new HashMap<String, String>();
		this.values.put("httpPortEnabled", "");
		this.values.put("httpsPortEnabled", "");
		this.values.put("defaultServicePortSSL", "");
		this.messages = new HashMap<String, List<String>>();
		this.messages.put("httpPortEnabled", new ArrayList<String>());
		this.messages.put("httpsPortEnabled", new ArrayList<String>());
		this.messages.put("defaultServicePortSSL", new ArrayList<String>());
	}

	private void initSSLConfigurationForm() {
		this.values = new HashMap<String, String>();
		this.values.put("verifyClientCertificates", "");
		this.messages = new HashMap<String, List<String>>();
		this.messages.put("verifyClientCertificates", new ArrayList<String>());
	}

	private void initSerialForm() {
		this.values = new HashMap<String, String>();
		this.values.put("wiSpyEnabled", "");
		this.values.put("startFrequency", "");
		this.values.put("endFrequency", "");
		this.values.put("numberOfSweeps", "");
		this.values.put("channelFilterBandwidth", "");
		this.messages = new HashMap<String, List<String>>();
		this.messages.put("wiSpyEnabled", new ArrayList<String>());
		this.messages.put("startFrequency", new ArrayList<String>());
		this.messages.put("endFrequency", new ArrayList<String>());
		this.messages.put("numberOfSweeps", new ArrayList<String>());
		this.messages.put("channelFilterBandwidth", new ArrayList<String>());
	}

	private void initLoggingForm() {
		this.values = new HashMap<String, String>();
		this.values.put("socketAppenderEnabled", "");
		this.values.put("socketPort", "");
		this.values.put("logLevel", "");
		this.values.put("socketRemoteAddress", "");
		this.values.put("autoConfig", "");

		this.messages = new HashMap<String, List<String>>();
		this.messages.put("socketAppenderEnabled", new ArrayList<String>());
		this.messages.put("socketPort", new ArrayList<String>());
		this.messages.put("logLevel", new ArrayList<String>());
		this.messages.put("socketRemoteAddress", new ArrayList<String>());
		this.messages.put("autoConfig", new ArrayList<String>());
	}

	private void initNetworkForm() {
		this.values = new HashMap<String, String>();
		this.values.put("hostname", "");
		this.values.put("dhcp", "");
		this.values.put("address", "");
		this.values.put("gateway", "");
		this.values.put("nameserver1", "");
		this.values.put("nameserver2", "");
		this.values.put("netmask", "");
		this.values.put("autoConfig", "");
		this.messages = new HashMap<String, List<String>>();
		this.messages.put("hostname", new ArrayList<String>());
		this.messages.put("dhcp", new ArrayList<String>());
		this.messages.put("address", new ArrayList<String>());
		this.messages.put("gateway", new ArrayList<String>());
		this.messages.put("nameserver1", new ArrayList<String>());
		this.messages.put("nameserver2", new ArrayList<String>());
		this.messages.put("netmask", new ArrayList<String>());
		this.messages.put("autoConfig", new ArrayList<String>());
	}

	/**
	 * Creates the shared fields from the configuration, plus four fields per interface prefixed
	 * with the interface name. adapternames lists the names joined by commas in iteration order,
	 * and "<name>_index" records each name's position. Example: interfaces eth0 then eth1 give
	 * adapternames "eth0,eth1", eth0_index "0" and eth1_index "1".
	 */
	private void initMultiNetworkForm(final MultiNetworkInterfaceConfiguration networkConfiguration) {
		this.values = new HashMap<String, String>();
		this.messages = new HashMap<String, List<String>>();

		this.values.put("hostname", networkConfiguration.getHostName());
		this.values.put("nameserver1", networkConfiguration.getNameServer1());
		this.values.put("nameserver2", networkConfiguration.getNameServer2());
		this.values.put("gateway", networkConfiguration.getGateway());
		this.values.put("bridgedEnabled", String.valueOf(networkConfiguration.getBridgeConfiguration().isEnabled()));
		this.values.put("bridgedDhcp", String.valueOf(networkConfiguration.getBridgeConfiguration().isDhcp()));
		this.values.put("bridgedAddress", networkConfiguration.getBridgeConfiguration().getAddress());
		this.values.put("bridgedNetmask", networkConfiguration.getBridgeConfiguration().getNetmask());
		int index = 0;

		for (final NetworkInterfaceConfigurationEntry entry : networkConfiguration.getInterfaces()) {
			// containsKey decides whether this is the first interface, and only that branch
			// creates the message list, so adapternames has exactly one list. The comma is the
			// separator that toMultiNetworkInterfaceConfiguration splits on.
			if (this.values.containsKey("adapternames")) {
				// append to possibly existing adapter names list
				this.values.put("adapternames", this.values.get("adapternames") + "," + entry.getInterfaceName());
			} else {
				// first adapter
				this.values.put("adapternames", entry.getInterfaceName());
				this.messages.put("adapternames", new ArrayList<String>());
			}
			this.values.put(entry.getInterfaceName() + "_dhcp",
					String.valueOf(entry.getNetworkInterface().isDhcp()));
			this.messages.put(entry.getInterfaceName() + "_dhcp", new ArrayList<String>());
			this.values.put(entry.getInterfaceName() + "_address", entry.getNetworkInterface().getAddress());
			this.messages.put(entry.getInterfaceName() + "_address", new ArrayList<String>());
			this.values.put(entry.getInterfaceName() + "_netmask", entry.getNetworkInterface().getNetmask());
			this.messages.put(entry.getInterfaceName() + "_netmask", new ArrayList<String>());
			this.values.put(entry.getInterfaceName() + "_index", String.valueOf(index));
			this.messages.put(entry.getInterfaceName() + "_index", new ArrayList<String>());
			index++;
		}

		this.messages.put("hostname", new ArrayList<String>());
		this.messages.put("nameserver1", new ArrayList<String>());
		this.messages.put("nameserver2", new ArrayList<String>());
		this.messages.put("gateway", new ArrayList<String>());
		this.messages.put("bridgedEnabled", new ArrayList<String>());
		this.messages.put("bridgedDhcp", new ArrayList<String>());
		this.messages.put("bridgedAddress", new ArrayList<String>());
		this.messages.put("bridgedNetmask", new ArrayList<String>());
	}

	private void initMSPForm() {
		this.values = new HashMap<String, String>();
		this.values.put("relayHostname", "");
		this.values.put("port", "");
		this.values.put("username", "");
		this.values.put("password", "");
		this.values.put("path", "");
		this.values.put("enabled", "");
		this.values.put("uploadInterval", "");
		this.values.put("autoConfig", "");

		this.messages = new HashMap<String, List<String>>();
		this.messages.put("relayHostname", new ArrayList<String>());
		this.messages.put("port", new ArrayList<String>());
		this.messages.put("username", new ArrayList<String>());
		this.messages.put("password", new ArrayList<String>());
		this.messages.put("path", new ArrayList<String>());
		this.messages.put("enabled", new ArrayList<String>());
		this.messages.put("uploadInterval", new ArrayList<String>());
		this.messages.put("autoConfig", new ArrayList<String>());
	}

	/**
	 * Also declares the date and time fields that updateDateTime fills and toDateTimeConfiguration
	 * reads, so the date-time page and the time-sync settings share one key set.
	 */
	private void initTimesyncForm() {
		this.values = new HashMap<String, String>();
		this.values.put("updateInterval", "");
		this.values.put("timeServer", "");
		this.values.put("enabled", "");
		this.values.put("autoConfig", "");
		this.values.put("timeZone", "");
		this.values.put("day", "");
		this.values.put("month", "");
		this.values.put("year", "");
		this.values.put("hours", "");
		this.values.put("minutes", "");
		this.values.put("fixedDateTime", "");

		this.messages = new HashMap<String, List<String>>();
		this.messages.put("updateInterval", new ArrayList<String>());
		this.messages.put("timeServer", new ArrayList<String>());
		this.messages.put("enabled", new ArrayList<String>());
		this.messages.put("autoConfig", new ArrayList<String>());
		this.messages.put("timeZone", new ArrayList<String>());
		this.messages.put("day", new ArrayList<String>());
		this.messages.put("month", new ArrayList<String>());
		this.messages.put("year", new ArrayList<String>());
		this.messages.put("hours", new ArrayList<String>());
		this.messages.put("minutes", new ArrayList<String>());
		this.messages.put("fixedDateTime", new ArrayList<String>());
	}

	/**
	 * Runs fixDateTime on the passed configuration before reading it, so the fields reflect its
	 * state after that call. The DateTime is split into plain numbers without zero padding, for
	 * example minute 5 becomes "5"; toDateTimeConfiguration reassembles them.
	 */
	private void updateDateTime(final DateTimeConfiguration dateTimeConfiguration) {
		dateTimeConfiguration.fixDateTime();

		final DateTime dateTime = dateTimeConfiguration.getDateTime();
		this.values.put("day", String.valueOf(dateTime.getDayOfMonth()));
		this.values.put("month", String.valueOf(dateTime.getMonthOfYear()));
		this.values.put("year", String.valueOf(dateTime.getYear()));
		this.values.put("hours", String.valueOf(dateTime.getHourOfDay()));
		this.values.put("minutes", String.valueOf(dateTime.getMinuteOfHour()));
		this.values.put("fixedDateTime", dateTimeConfiguration.getFixedDateTimeString());
	}

	private void initWirelessForm() {
		this.values = new HashMap<String, String>();
		this.values.put("wirelessChannel", "");
		this.values.put("autoConfig", "");
		this.messages = new HashMap<String, List<String>>();
		this.messages.put("wirelessChannel", new ArrayList<String>());
		this.messages.put("autoConfig", new ArrayList<String>());
	}

	private void initRfPowerForm() {
		this.values = new HashMap<String, String>();
		this.values.put("autoConfig", "");
		this.values.put("rfPower", "");
		this.messages = new HashMap<String, List<String>>();
		this.messages.put("autoConfig", new ArrayList<String>());
		this.messages.put("rfPower", new ArrayList<String>());
	}

	private void initAutoConfigForm() {
		this.values = new HashMap<String, String>();
		this.values.put("autoConfig", "");
		this.values.put("deviceMode", "");
		this.messages = new HashMap<String, List<String>>();
		this.messages.put("autoConfig", new ArrayList<String>());
		this.messages.put("deviceMode", new ArrayList<String>());
	}

	private void initBroadcastForm() {
		this.values = new HashMap<String, String>();
		this.values.put("enabled", "");
		this.values.put("broadcastPort", "");
		this.values.put("broadcastIntervalInMinutes", "");
		this.values.put("autoConfig", "");
		this.messages = new HashMap<String, List<String>>();
		this.messages.put("enabled", new ArrayList<String>());
		this.messages.put("broadcastPort", new ArrayList<String>());
		this.messages.put("broadcastIntervalInMinutes", new ArrayList<String>());
		this.messages.put("autoConfig", new ArrayList<String>());
	}

	private void initLFForm() {
		this.values = new HashMap<String, String>();
		this.values.put("enabled", "");
		this.messages = new HashMap<String, List<String>>();
		this.messages.put("enabled", new ArrayList<String>());
	}

	/**
	 * Unlike most forms, this one starts with the configuration's current values rather than empty
	 * placeholders. The additional options are stored with their toString text.
	 */
	private void initVPNForm(final ClientVPNConfiguration vpnConfiguration) {
		this.values = new HashMap<String, String>();
		this.messages = new HashMap<String, List<String>>();

		this.values.put("enabled", String.valueOf(vpnConfiguration.isEnabled()));
		this.values.put("dev", vpnConfiguration.getDevice());
		this.values.put("proto", vpnConfiguration.getProtocol());
		this.values.put("remoteaddress", vpnConfiguration.getRemoteAddress());
		this.values.put("remoteport", vpnConfiguration.getRemotePort());
		this.values.put("verb", vpnConfiguration.getLogLevel());
		this.values.put("ca", vpnConfiguration.getCa());
		this.values.put("cert", vpnConfiguration.getCert());
		this.values.put("key", vpnConfiguration.getKey());
		this.values.put("additionaloptions", vpnConfiguration.getAdditionalOptions().toString());

		this.messages.put("enabled", new ArrayList<String>());
		this.messages.put("dev", new ArrayList<String>());
		this.messages.put("proto", new ArrayList<String>());
		this.messages.put("remoteaddress", new ArrayList<String>());
		this.messages.put("remoteport", new ArrayList<String>());
		this.messages.put("verb", new ArrayList<String>());
		this.messages.put("ca", new ArrayList<String>());
		this.messages.put("cert", new ArrayList<String>());
		this.messages.put("key", new ArrayList<String>());
		this.messages.put("additionaloptions", new ArrayList<String>());
	}

	private void initAPCSettingsForm() {
		this.values = new HashMap<String, String>();
		this.values.put("thinMode", "");
		this.values.put("outboundMode", "");
		this.values.put("apc-address", "");
		this.values.put("apc-port", "");
		this.values.put("tlsEnabled", "");
		this.values.put("tlsStrictVerificationEnabled", "");

		this.messages = new HashMap<String, List<String>>();
		this.messages.put("thinMode", new ArrayList<String>());
		this.messages.put("outboundMode", new ArrayList<String>());
		this.messages.put("apc-address", new ArrayList<String>());
		this.messages.put("apc-port", new ArrayList<String>());
		this.messages.put("tlsEnabled", new ArrayList<String>());
		this.messages.put("tlsStrictVerificationEnabled", new ArrayList<String>());
	}

	public String getFormName() {
		return formName;
	}

	/**
	 * Silently drops keys the form did not declare, so input for unknown names never becomes a
	 * field; use addValue to create one.
	 */
	public void setValue(final String key, final String value) {
		if (this.values.containsKey(key)) {
			this.values.put(key, value);
		}
	}

	/**
	 * Creates or overwrites a field and always resets its message list to empty, dropping any
	 * messages already attached to that key.
	 */
	public void addValue(final String key, final String value) {
		this.values.put(key, value);
		this.messages.put(key, new ArrayList<String>());
	}

	/**
	 * Returns "" for a missing key or a null value, so callers' Boolean.valueOf and isEmpty checks
	 * never see null. A missing checkbox value therefore reads as false.
	 */
	public String getValue(final String key) {
		final String value = this.values.get(key);
		return (value != null) ? value : "";
	}

	/**
	 * Only keys with a message list accept messages, and the same text is added at most once, so
	 * repeated validation passes don't stack duplicates.
	 */
	public void addMessage(final String key, final String message) {
		if (this.messages.containsKey(key) && !this.messages.get(key).contains(message)) {
			this.messages.get(key).add(message);
		}
	}

	/**
	 * Returns the live map rather than a copy, so changes made through it affect what toXML
	 * renders.
	 */
	public Map<String, List<String>> getMessages() {
		return messages;
	}

	/**
	 * Empties every list but keeps the keys, so addMessage still accepts messages for all fields
	 * afterwards.
	 */
	public void clearMessages() {
		for (final String fieldName : this.messages.keySet()) {
			this.messages.get(fieldName).clear();
		}
	}

	/**
	 * updateDateTime must run before toXML() so the date fields are among the rendered values. The
	 * timeZones list goes under the root that toXML() already appended. It has one entry for each
	 * ID from TimeZone.getAvailableIDs, carrying its display string, offset string and raw offset
	 * in milliseconds.
	 */
	public Document toXML(final DateTimeConfiguration dateTimeConfiguration) {
		updateDateTime(dateTimeConfiguration);

		final Document document = toXML();

		final Element timeZonesElement = document.createElement("timeZones");

		final String[] timeZones = TimeZone.getAvailableIDs();
		for (String timeZoneId : timeZones) {
			final TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
			final Element timeZoneElement = document.createElement("timeZone");
			timeZoneElement.setAttribute("value", TimeZoneConfiguration.toTimeZoneString(timeZone));
			timeZoneElement.setAttribute("offset", TimeZoneConfiguration.toOffsetString(timeZone));
			timeZoneElement.setAttribute("rawOffset", String.valueOf(timeZone.getRawOffset()));
			timeZonesElement.appendChild(timeZoneElement);
		}

		document.getDocumentElement().appendChild(timeZonesElement);

		return document;
	}

	/**
	 * Puts defaultPort again with the given port before rendering. This also replaces its message
	 * list with an empty one, so no message is rendered for defaultPort.
	 */
	public Document toWebserviceXML(final int defaultPort) {
		addDefaultWebservicePort(defaultPort);
		return toXML();
	}

	/**
	 * Replacing, rather than adding to, the message list is what clears defaultPort messages
	 * whenever a port is set.
	 */
	private void addDefaultWebservicePort(final int defaultPort) {
		this.messages.put("defaultPort", new ArrayList<String>());
		this.values.put("defaultPort", String.valueOf(defaultPort));
	}

	/**
	 * Works like toWebserviceXML and adds jerseyPort; both port fields lose any messages they had.
	 */
	public Document toApplianceWebserviceXML(final int defaultPort, final int webservicePort) {
		addDefaultAppliancePort(defaultPort, webservicePort);
		return toXML();
	}

	private void addDefaultAppliancePort(final int defaultPort, final int webservicePort) {
		addDefaultWebservicePort(defaultPort);
		this.messages.put("jerseyPort", new ArrayList<String>());
		this.values.put("jerseyPort", String.valueOf(webservicePort));
	}

	/**
	 * The root element is named after the form. The wireless, logging and truststore forms first
	 * get an extra list of choices or certificates. Then each value key becomes a child element
	 * with a value attribute and, when it has messages, a message attribute holding only the first
	 * one. Field elements follow HashMap iteration order, so their order is not fixed.
	 */
	public Document toXML() {
		final Document document = xmlToolkit.newDocument();
		final Element root = document.createElement(formName);

		if (WIRELESS_FORM.equals(this.formName)) {
			final Element channelsElement = document.createElement("channels");
			for (final WirelessChannel channel : WirelessChannel.values()) {
				final Element channelElement = document.createElement("channel");
				channelElement.setAttribute("id", String.valueOf(channel.getChannelId()));
				channelElement.setAttribute("caption", String.valueOf(channel.getChannelId()));
				// %.0f prints the peak frequency with no decimals, rounding half up, so 12.6 would
				// appear as "13".
				channelElement.setAttribute("frequency",
						String.format("%.0f", channel.getPeakFrequency()));
				channelsElement.appendChild(channelElement);
			}
			root.appendChild(channelsElement);
		} else if (LOGGING_FORM.equals(this.formName)) {
			final Element logLevelsElement = document.createElement("logLevels");
			for (final LogLevel logLevel : LogLevel.values()) {
				final Element logLevelElement = document.createElement("logLevel");
				logLevelElement.setAttribute("id", String.valueOf(logLevel.toString()));
				logLevelElement.setAttribute("caption", String.valueOf(logLevel.toString()));
				logLevelsElement.appendChild(logLevelElement);
			}
			root.appendChild(logLevelsElement);
		} else if (TRUSTSTORE_CONFIGURATION_FORM.equals(this.formName)) {
			// Boolean.valueOf treats anything but "true" in any case as false, including the empty
			// placeholder, so a form without that value lists the trusted certificates.
			final boolean useDefaultTrustStore = Boolean.valueOf(this.values.get("useDefaultTrustStore"));

			if (!useDefaultTrustStore) {
				try {
					final Element trustedCertificatesElement = document.createElement("trusted-certificates");

					new KeyStoreXMLSerializer().trustedCertificatesToXML(document, trustedCertificatesElement,
							ESLTrustStore.getInstance().getTrustedCertificates());

					root.appendChild(trustedCertificatesElement);
				} catch (final InitializationException exc) {
					logger.warn("Could not add trusted certificates to web interface: %s", exc.getMessage());
					logger.logExceptionIfDebugEnabled(exc);
				}
			}
		}

		for (final String key : this.values.keySet()) {
			final Element element = document.createElement(key);
			element.setAttribute("value", this.values.get(key));
			if (this.messages.containsKey(key) && this.messages.get(key).size() > 0) {
				element.setAttribute("message", this.messages.get(key).get(0));
			}
			root.appendChild(element);
		}

		document.appendChild(root);
		return document;
	}

	/**
	 * With DHCP on, only the host name is used and the address fields are ignored even if filled.
	 * An empty dhcp field counts as static.
	 */
	public NetworkConfiguration toNetworkConfiguration() {

		String hostName = getValue("hostname");
		boolean dhcp = Boolean.valueOf(getValue("dhcp"));
		if (dhcp) {
			return new NetworkConfiguration(hostName);
		}
		return new NetworkConfiguration(hostName, getValue("address"), getValue("netmask"), getValue("gateway"),
				getValue("nameserver1"), getValue("nameserver2"));
	}

	public MultiNetworkInterfaceConfiguration toMultiNetworkInterfaceConfiguration() {
		String hostName = getValue("hostname");
		String nameServer1 = getValue("nameserver1");
		String nameServer2 = getValue("nameserver2");

		// bridged stuff
		boolean bridged = Boolean.valueOf(getValue("bridgedEnabled"));
		String bridgedAddress = getValue("bridgedAddress");
		String bridgedNetmask = getValue("bridgedNetmask");
		String gateway = getValue("gateway");
		boolean bridgedDhcp = Boolean.valueOf(getValue("bridgedDhcp"));

		// There are three cases: bridge off; bridge on with DHCP; bridge on with the static
		// bridged address and netmask.
		BridgeNetworkConfiguration bridgeConfiguration;
		if (bridged) {
			if (bridgedDhcp) {
				bridgeConfiguration = new BridgeNetworkConfiguration(true);
			} else {
				bridgeConfiguration = new BridgeNetworkConfiguration(bridgedAddress, bridgedNetmask);
			}
		} else {
			bridgeConfiguration = new BridgeNetworkConfiguration(false);
		}

		// network interface entries
		final Iterable<String> interfaceNames = Splitter.on(",").split(getValue("adapternames"));
		final List<NetworkInterfaceConfigurationEntry> networkEntries = new ArrayList<NetworkInterfaceConfigurationEntry>();
		for (String interfaceName : interfaceNames) {
			String address = getValue(String.format("%s_address", interfaceName));
			String netmask = getValue(String.format("%s_netmask", interfaceName));
			boolean dhcp = Boolean.valueOf(getValue(String.format("%s_dhcp", interfaceName)));

			final NetworkInterfaceConfiguration interfaceConfiguration;
			// When bridging is on, every interface uses the no-argument configuration and its own
			// address and netmask are dropped, the same as for a DHCP interface.
			if (dhcp || bridged) {
				interfaceConfiguration = new NetworkInterfaceConfiguration();
			} else {
				interfaceConfiguration = new NetworkInterfaceConfiguration(address, netmask);
			}

			final NetworkInterfaceConfigurationEntry entry = new NetworkInterfaceConfigurationEntry(interfaceName,
					interfaceConfiguration);

			networkEntries.add(entry);
		}
		// Sorting with the entry comparator makes the result independent of the order in which the
		// names were split.
		Collections.sort(networkEntries, NetworkInterfaceConfigurationEntry.COMPARATOR);

		return new MultiNetworkInterfaceConfiguration(hostName, networkEntries, gateway, nameServer1,
				nameServer2, bridgeConfiguration);
	}

	public MSPConfiguration toMSPConfiguration() {
		final boolean enabled = Boolean.valueOf(getValue("enabled"));
		final String hostName = getValue("relayHostname");
		final String username = getValue("username");
		final String password = getValue("password");
		final String path = getValue("path");
		// Each number falls back on its own when it doesn't parse, including an empty field: port
		// becomes 21 and the upload interval becomes 15. Example: port "abc" and uploadInterval
		// "30" give port 21 and interval 30.
		int uploadInterval = 0;
		int port = 0;
		try {
			port = Integer.parseInt(getValue("port"));
		} catch (final NumberFormatException exc) {
			port = 21;
		}
		try {
			uploadInterval = Integer.parseInt(getValue("uploadInterval"));
		} catch (final NumberFormatException exc) {
			uploadInterval = 15;
		}

		return new MSPConfiguration(hostName, port, username, password, path, uploadInterval, enabled);
	}

	public TimesyncConfiguration toTimesyncConfiguration() {
		final boolean enabled = Boolean.valueOf(getValue("enabled"));
		final String timeServer = getValue("timeServer");
		int updateInterval = 0;
		// An empty or non-numeric update interval becomes 60.
		try {
			updateInterval = Integer.parseInt(getValue("updateInterval"));
		} catch (final NumberFormatException exc) {
			updateInterval = 60;
		}

		return new TimesyncConfiguration(enabled, timeServer, updateInterval);
	}

	public TimeZoneConfiguration toTimeZoneConfiguration() {
		final String timeZoneString = getValue("timeZone");
		final TimeZone timeZone = TimeZoneConfiguration.fromString(timeZoneString);
		return new TimeZoneConfiguration(timeZone);
	}

	public WirelessConfiguration toWirelessConfiguration() {
		final String channelString = getValue("wirelessChannel");

		// An empty channel yields the default configuration. Any other text must parse as an int,
		// or NumberFormatException reaches the caller.
		if (channelString == null || channelString.isEmpty()) {
			return new WirelessConfiguration();
		}

		final int channelId = Integer.parseInt(channelString);
		return new WirelessConfiguration(WirelessChannel.getFromId(channelId));
	}

	public OutputPower toRfPowerSetting() {
		final String rfPowerString = getValue("rfPower");

		// Empty means DEFAULT_POWER. Otherwise the text must be an exact constant name, as stored
		// by the constructor, or valueOf throws IllegalArgumentException.
		if (rfPowerString == null || rfPowerString.isEmpty()) {
			return OutputPower.DEFAULT_POWER;
		}

		final OutputPower rfPowerSetting = OutputPower.valueOf(rfPowerString);
		return rfPowerSetting;
	}

	public boolean toAutoConfigConfiguration() {
		// True only for "true" in any letter case; an empty or missing field means false.
		return Boolean.valueOf(getValue("autoConfig"));
	}

	public BroadcastConfiguration toBroadcastConfiguration() {
		boolean enabled = Boolean.valueOf(getValue("enabled"));
		int broadcastPort = 0;
		int broadcastIntervalInMinutes = 0;
		// Port and interval fall back to their system defaults independently when empty or
		// non-numeric.
		try {
			broadcastPort = Integer.valueOf(getValue("broadcastPort"));
		} catch (final NumberFormatException exc) {
			broadcastPort = ESLSystemDefaults.DEFAULT_DISCOVERY_BROADCAST_PORT;
		}
		try {
			broadcastIntervalInMinutes = Integer.valueOf(getValue("broadcastIntervalInMinutes"));
		} catch (final NumberFormatException exc) {
			broadcastIntervalInMinutes = BroadcastConfiguration.DEFAULT_DISCOVERY_BROADCAST_INTERVAL_IN_MINUTES;
		}
		return new BroadcastConfiguration(enabled, broadcastIntervalInMinutes, broadcastPort);
	}

	public LoggingConfiguration toLoggingConfiguration() {
		boolean socketAppenderEnabled = Boolean.valueOf(getValue("socketAppenderEnabled"));
		String socketRemoteAddress = getValue("socketRemoteAddress");
		LogLevel logLevel = LogLevel.parseString(getValue("logLevel"));
		int socketPort;
		try {
			socketPort = Integer.valueOf(getValue("socketPort"));
		} catch (final NumberFormatException exc) {
			// A port that doesn't parse becomes -1, which then fails the socketPort > 0 test
			// below.
			socketPort = -1;
		}

		// The socket appender settings are kept only when the port is positive and an address is
		// given. Otherwise only the log level survives, even if socketAppenderEnabled was true.
		// Example: port "0" with any address gives the level-only configuration.
		return socketPort > 0 && socketRemoteAddress != null && !socketRemoteAddress.isEmpty() ? new LoggingConfiguration(
				logLevel, socketPort, socketRemoteAddress, socketAppenderEnabled) : new LoggingConfiguration(logLevel);
	}

	public DateTimeConfiguration toDateTimeConfiguration() {
		final String day = getValue("day");
		final String month = getValue("month");
		final String year = getValue("year");
		final String hours = getValue("hours");
		final String minutes = getValue("minutes");

		// The five fields are joined as "day.month.year hours:minutes" and parsed as dd.MM.yyyy
		// HH:mm. Any IllegalArgumentException from that parse or from parseFixedDateTime returns
		// the default DateTimeConfiguration instead; this includes NumberFormatException and the
		// "..  :" text that empty fields produce.
		try {
			final DateTime dateTime = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm").parseDateTime(
					String.format("%s.%s.%s %s:%s", day, month, year, hours, minutes));
			final DateTime fixedDateTime = DateTimeConfiguration.parseFixedDateTime(getValue("fixedDateTime"));
			return new DateTimeConfiguration(dateTime, fixedDateTime);
		} catch (final IllegalArgumentException exc) {
			return new DateTimeConfiguration();
		}
	}

	public LowFrequencyDriverConfiguration toLowFrequencyDriverConfiguration() {
		final boolean enabled = Boolean.valueOf(getValue("enabled"));
		return new LowFrequencyDriverConfiguration(enabled);
	}

	public SSLConfiguration toSSLConfiguration() {
		final boolean verifyClientCertificates = Boolean.valueOf(getValue("verifyClientCertificates"));
		return new SSLConfiguration(verifyClientCertificates);
	}

	public WebserviceConfiguration toWebserviceConfiguration() {
		final boolean httpEnabled = Boolean.valueOf(getValue("httpPortEnabled"));
		final boolean httpsEnabled = Boolean.valueOf(getValue("httpsPortEnabled"));
		final String defaultServicePortState = getValue("defaultServicePortSSL");

		// WebserviceState.valueOf needs an exact constant name. An empty field, as on a form built
		// from its name alone, throws IllegalArgumentException.
		return new WebserviceConfiguration(httpEnabled, httpsEnabled,
				WebserviceConfiguration.WebserviceState.valueOf(defaultServicePortState));
	}

	public ApplianceWebserviceConfiguration toApplianceWebserviceConfiguration() {
		final boolean httpEnabled = Boolean.valueOf(getValue("httpPortEnabled"));
		final boolean httpsEnabled = Boolean.valueOf(getValue("httpsPortEnabled"));
		final String defaultServicePortState = getValue("defaultServicePortSSL");
		final String webServicePortState = getValue("jerseyPortSSL");

		final List<String> disabledInterfaces = Lists.newArrayList();
		// The interfaces key only exists when the form was built with two or more interfaces.
		// Without it getValue returns "" and no interface is disabled.
		if (!getValue("interfaces").isEmpty()) {
			final Iterable<String> interfaces = Splitter.on(";").split(getValue("interfaces"));
			for (String interfaceName : interfaces) {
				// A missing "<name>_interface" value reads as false, so that interface ends up
				// disabled. Example: "eth0;eth1" with eth1_interface "false" disables only eth1.
				final boolean enabled = Boolean.valueOf(getValue(String.format("%s_interface", interfaceName)));
				if (!enabled) {
					// disable interface
					disabledInterfaces.add(interfaceName);
				}
			}
		}

		return new ApplianceWebserviceConfiguration(httpEnabled, httpsEnabled,
				WebserviceConfiguration.WebserviceState.valueOf(defaultServicePortState),
				WebserviceConfiguration.WebserviceState.valueOf(webServicePortState), disabledInterfaces);
	}

	public TrustStoreConfiguration toTrustStoreConfiguration() {
		final boolean useDefaultTrustStore = Boolean.valueOf(getValue("useDefaultTrustStore"));
		return new TrustStoreConfiguration(useDefaultTrustStore);
	}

	public ServiceLevelConfiguration toServiceLevelConfiguration() {
		// An empty or non-numeric service level throws NumberFormatException to the caller; no
		// default is applied.
		final int serviceLevel = Integer.valueOf(getValue("serviceLevel"));
		return new ServiceLevelConfiguration(serviceLevel);
	}

	public ThinAPConfiguration toThinAPConfiguration(final ThinAPConfiguration oldConfiguration) {
		// An empty apc-port falls back to 7353, while any other non-numeric text throws
		// NumberFormatException. The listening port comes from oldConfiguration because this form
		// has no field for it.
		final int apcPort = getValue("apc-port").isEmpty() ? 7353 : Integer.parseInt(getValue("apc-port"));
		return new ThinAPConfiguration(
				Boolean.valueOf(getValue("thinMode")),
				oldConfiguration.getPort(),
				Boolean.valueOf(getValue("outboundMode")),
				getValue("apc-address"),
				apcPort,
				Boolean.valueOf(getValue("tlsEnabled")),
				Boolean.valueOf(getValue("tlsStrictVerificationEnabled")));
	}

	/**
	 * Renders the rf-power form. It lists only the settings that
	 * OutputPower.getPossibleSettingsFor returns for the given maximum, each with its name as id,
	 * then the fields. Unlike toXML(), the message lookup is not checked with containsKey, so
	 * every value key needs a message list; initRfPowerForm and addValue create one for each key
	 * they add.
	 */
	public Document toXML(final OutputPower maxRadioOutputPowerLevel) {
		final Document document = xmlToolkit.newDocument();
		final Element root = document.createElement(formName);

		final Element rfSettings = document.createElement("rf-settings");
		for (final OutputPower rfSetting : OutputPower.getPossibleSettingsFor(maxRadioOutputPowerLevel)) {
			final Element rfSettingElement = document.createElement("rf-setting");
			rfSettingElement.setAttribute("id", rfSetting.name());
			rfSettingElement.setAttribute("caption", rfSetting.getDescription());
			rfSettingElement.setAttribute("milliwatts", String.valueOf(rfSetting.getMilliWatts()));
			rfSettingElement.setAttribute("dbm", String.valueOf(rfSetting.getDbm()));
			rfSettings.appendChild(rfSettingElement);
		}
		root.appendChild(rfSettings);

		// Each field is rendered as in toXML(): a value attribute plus only the first message, in
		// HashMap iteration order.
		for (final String key : this.values.keySet()) {
			final Element element = document.createElement(key);
			element.setAttribute("value", this.values.get(key));
			if (this.messages.get(key).size() > 0) {
				element.setAttribute("message", this.messages.get(key).get(0));
			}
			root.appendChild(element);
		}

		document.appendChild(root);
		return document;
	}

}

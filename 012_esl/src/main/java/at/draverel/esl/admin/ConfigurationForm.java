/*
 * Holds one administration web form as two parallel maps keyed by field name: one holds the string
 * value of each field and the other holds that field's validation messages. A constructor either
 * takes a form-name constant and fills every field with an empty placeholder, or takes a
 * configuration object and copies its settings into the fields as strings. Callers then update
 * fields with setValue or addValue and attach messages with addMessage. The form can be rendered
 * as a DOM document whose root element is the form name, and turned back into a configuration with
 * the matching to-converter. Those converters parse the strings: some fall back to fixed defaults
 * or a default-constructed configuration on bad input, and others let the parse exception escape.
 * Rendering relies on every key in the value map also having a message list.
 */
package at.draverel.esl.admin;

import at.draverel.esl.admin.platform.config.ApplianceWebserviceConfiguration;
import at.draverel.esl.admin.platform.config.DateTimeConfiguration;
import at.draverel.esl.admin.platform.config.LogLevel;
import at.draverel.esl.admin.platform.config.LoggingConfiguration;
import at.draverel.esl.admin.platform.config.LowFrequencyDriverConfiguration;
import at.draverel.esl.admin.platform.config.RemoteSupportConfiguration;
import at.draverel.esl.admin.platform.config.SSLConfiguration;
import at.draverel.esl.admin.platform.config.ServiceLevelConfiguration;
import at.draverel.esl.admin.platform.config.TimeZoneConfiguration;
import at.draverel.esl.admin.platform.config.TimesyncConfiguration;
import at.draverel.esl.admin.platform.config.TrustStoreConfiguration;
import at.draverel.esl.admin.platform.config.WebserviceConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.BroadcastConfiguration;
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

import com.google.common.base.Splitter;

import java.util.ArrayList;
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

    /**
     * Static and shared by all instances; only the trust-store branch of toXML logs, when the
     * trusted certificates cannot be read.
     */
    static ESLLogger logger = ESLLogger.getLogger(ConfigurationForm.class);

    /**
     * Each constant is both the selector accepted by the String constructor and the root element
     * name written by the XML builders, so renaming one changes the element name in the produced
     * documents.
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
    public static final String REMOTE_SUPPORT_CONFIGURATION_FORM = "support-form";
    public static final String TRUSTSTORE_CONFIGURATION_FORM = "truststore-form";
    public static final String SERVICE_LEVEL_CONFIGURATION_FORM = "service-level-form";
    /**
     * The String constructor does not accept this name; a form with it is only produced by the
     * ClientVPNConfiguration constructor.
     */
    public static final String VPN_FORM = "vpn-form";

    /**
     * One toolkit per instance, used only to create a new DOM document in the two builders that
     * start a document.
     */
    private final XMLToolkit xmlToolkit;

    /**
     * Fixed at construction; besides naming the root element, it selects which extra list toXML
     * adds.
     */
    private final String formName;

    /**
     * Field name to current string value. The init methods replace the whole map, so in every
     * constructor the init call has to come before the configuration values are copied in.
     */
    private Map<String, String> values;

    /**
     * Field name to its validation messages. Both document builders call messages.get(key).size()
     * for every key of values, so each value key needs a list here. The init methods, addValue and
     * the port helpers keep the two maps in step, and setValue never adds keys.
     */
    private Map<String, List<String>> messages;

    /**
     * Builds an empty form: each supported name runs its init method, which sets every field to an
     * empty string with an empty message list. formName must not be null, since equals is called
     * on it.
     */
    public ConfigurationForm(final String formName) throws InitializationException {
        this.xmlToolkit = new XMLToolkit();
        if (formName.equals(ConfigurationForm.WIRELESS_FORM)) {
            this.initWirelessForm();
        } else if (formName.equals(ConfigurationForm.NETWORK_FORM)) {
            this.initNetworkForm();
        } else if (formName.equals(ConfigurationForm.MULTI_NETWORK_FORM)) {
            // No init method for this form: with both maps empty, setValue ignores every key until
            // addValue defines it, because the field names depend on the interfaces that only the
            // MultiNetworkInterfaceConfiguration constructor supplies.
            this.values = new HashMap<String, String>();
            this.messages = new HashMap<String, List<String>>();
        } else if (formName.equals(ConfigurationForm.DATETIME_FORM)) {
            this.initTimesyncForm();
        } else if (formName.equals(ConfigurationForm.MSP_FORM)) {
            this.initMSPForm();
        } else if (formName.equals(ConfigurationForm.AUTOCONFIG_FORM)) {
            this.initAutoConfigForm();
        } else if (formName.equals(ConfigurationForm.BROADCAST_FORM)) {
            this.initBroadcastForm();
        } else if (formName.equals(ConfigurationForm.LOGGING_FORM)) {
            this.initLoggingForm();
        } else if (formName.equals(ConfigurationForm.SERIAL_FORM)) {
            this.initSerialForm();
        } else if (formName.equals(ConfigurationForm.RF_POWER_FORM)) {
            this.initRfPowerForm();
        } else if (formName.equals(ConfigurationForm.LF_FORM)) {
            this.initLFForm();
        } else if (formName.equals(ConfigurationForm.SSL_CONFIGURATION_FORM)) {
            this.initSSLConfigurationForm();
        } else if (formName.equals(ConfigurationForm.WS_CONFIGURATION_FORM)) {
            this.initWebserviceConfigurationForm();
        } else if (formName.equals(ConfigurationForm.REMOTE_SUPPORT_CONFIGURATION_FORM)) {
            this.initRemoteSupportConfigurationForm();
        } else if (formName.equals(ConfigurationForm.TRUSTSTORE_CONFIGURATION_FORM)) {
            this.initTrustStoreConfigurationForm();
        } else if (formName.equals(ConfigurationForm.SERVICE_LEVEL_CONFIGURATION_FORM)) {
            this.initServiceLevelConfigurationForm();
        } else {
            // Reached for VPN_FORM and for any unknown name; the comparison is exact and
            // case-sensitive, so a name differing only in case is rejected.
            throw new InitializationException("Form type not supported");
        }
        this.formName = formName;
    }

    /**
     * Stores the service level as its decimal string, which toServiceLevelConfiguration parses
     * back with Integer.valueOf.
     */
    public ConfigurationForm(final ServiceLevelConfiguration serviceLevelConfiguration) throws InitializationException {
        this.formName = ConfigurationForm.SERVICE_LEVEL_CONFIGURATION_FORM;
        this.xmlToolkit = new XMLToolkit();
        this.initServiceLevelConfigurationForm();

        values.put("serviceLevel", String.valueOf(serviceLevelConfiguration.getLevel()));
    }

    /**
     * The field set depends on the configuration, so initMultiNetworkForm creates the maps and
     * fills them in one pass instead of using placeholders.
     */
    public ConfigurationForm(final MultiNetworkInterfaceConfiguration networkConfiguration)
            throws InitializationException {
        this.formName = ConfigurationForm.MULTI_NETWORK_FORM;
        this.xmlToolkit = new XMLToolkit();
        this.initMultiNetworkForm(networkConfiguration);
    }

    public ConfigurationForm(final TrustStoreConfiguration trustStoreConfiguration) throws InitializationException {
        this.formName = ConfigurationForm.TRUSTSTORE_CONFIGURATION_FORM;
        this.xmlToolkit = new XMLToolkit();
        this.initTrustStoreConfigurationForm();

        // Stored as "true" or "false"; with anything other than "true", toXML also lists the
        // certificates of the trust store.
        values.put("useDefaultTrustStore", String.valueOf(trustStoreConfiguration.isUseDefaultTrustStore()));
    }

    public ConfigurationForm(final LowFrequencyDriverConfiguration lowFrequencyDriverConfiguration)
            throws InitializationException {
        this.xmlToolkit = new XMLToolkit();
        this.formName = ConfigurationForm.LF_FORM;
        this.initLFForm();
        values.put("enabled", String.valueOf(lowFrequencyDriverConfiguration.isEnabled()));
    }

    /**
     * autoConfig is not part of MSPConfiguration, so it is passed separately and stored as its own
     * field; toMSPConfiguration ignores it and toAutoConfigConfiguration reads it.
     */
    public ConfigurationForm(final MSPConfiguration mspConfiguration, final boolean autoConfig)
            throws InitializationException {
        this.xmlToolkit = new XMLToolkit();
        this.formName = ConfigurationForm.MSP_FORM;
        this.initMSPForm();

        values.put("relayHostname", mspConfiguration.getHost());
        values.put("port", String.valueOf(mspConfiguration.getPort()));
        values.put("username", mspConfiguration.getUsername());
        values.put("password", mspConfiguration.getPassword());
        values.put("path", mspConfiguration.getPath());
        values.put("enabled", String.valueOf(mspConfiguration.isEnabled()));
        values.put("uploadInterval", String.valueOf(mspConfiguration.getUploadInterval()));
        values.put("autoConfig", String.valueOf(autoConfig));
    }

    /**
     * Copies the static settings even when DHCP is on; toNetworkConfiguration later ignores
     * address, netmask, gateway and name servers whenever dhcp reads as "true".
     */
    public ConfigurationForm(final NetworkConfiguration networkInfo, final boolean autoConfig)
            throws InitializationException {
        this.xmlToolkit = new XMLToolkit();
        this.formName = ConfigurationForm.NETWORK_FORM;
        this.initNetworkForm();

        values.put("hostname", networkInfo.getHostName());
        values.put("dhcp", String.valueOf(networkInfo.isDhcp()));
        values.put("address", networkInfo.getAddress());
        values.put("gateway", networkInfo.getGateway());
        values.put("nameserver1", networkInfo.getNameServer1());
        values.put("nameserver2", networkInfo.getNameServer2());
        values.put("netmask", networkInfo.getNetmask());
        values.put("autoConfig", String.valueOf(autoConfig));
    }

    /**
     * Only the sync settings and the time zone are copied. The day, month, year, hours, minutes
     * and fixedDateTime fields stay empty until toXML(DateTimeConfiguration) fills them from a
     * DateTimeConfiguration.
     */
    public ConfigurationForm(final TimesyncConfiguration timesyncConfiguration,
            final TimeZoneConfiguration timeZoneConfiguration, final boolean autoConfig) throws InitializationException {
        this.xmlToolkit = new XMLToolkit();
        this.formName = ConfigurationForm.DATETIME_FORM;
        this.initTimesyncForm();

        values.put("updateInterval", String.valueOf(timesyncConfiguration.getUpdateInterval()));
        values.put("timeServer", timesyncConfiguration.getTimeServer());
        values.put("enabled", String.valueOf(timesyncConfiguration.isEnabled()));
        values.put("autoConfig", String.valueOf(autoConfig));
        values.put("timeZone", timeZoneConfiguration.getTimeZoneString());
    }

    public ConfigurationForm(final WirelessConfiguration transmissionConfiguration, final boolean autoConfig)
            throws InitializationException {
        this.xmlToolkit = new XMLToolkit();
        this.formName = ConfigurationForm.WIRELESS_FORM;
        this.initWirelessForm();

        values.put("autoConfig", String.valueOf(autoConfig));
        // A missing channel becomes an empty string, which toWirelessConfiguration turns back into
        // the no-argument WirelessConfiguration instead of parsing a number.
        values.put("wirelessChannel", transmissionConfiguration.getChannel() != null ? Integer
                .toString(transmissionConfiguration.getChannel().getChannelId()) : "");
    }

    /**
     * Form holding only the autoConfig flag, read back by toAutoConfigConfiguration.
     */
    public ConfigurationForm(final boolean autoConfig) throws InitializationException {
        this.xmlToolkit = new XMLToolkit();
        this.formName = ConfigurationForm.AUTOCONFIG_FORM;
        this.initAutoConfigForm();

        values.put("autoConfig", String.valueOf(autoConfig));
    }

    public ConfigurationForm(final BroadcastConfiguration broadcastConfiguration, final boolean autoConfig)
            throws InitializationException {
        this.xmlToolkit = new XMLToolkit();
        this.formName = ConfigurationForm.BROADCAST_FORM;
        this.initBroadcastForm();

        values.put("enabled", String.valueOf(broadcastConfiguration.isBroadcastEnabled()));
        values.put("broadcastPort", String.valueOf(broadcastConfiguration.getBroadcastPort()));
        values.put("broadcastIntervalInMinutes", String.valueOf(broadcastConfiguration.getTimeIntervalInMinutes()));
        values.put("autoConfig", String.valueOf(autoConfig));
    }

    public ConfigurationForm(final LoggingConfiguration loggingConfiguration, final boolean autoConfig)
            throws InitializationException {
        this.xmlToolkit = new XMLToolkit();
        this.formName = ConfigurationForm.LOGGING_FORM;
        this.initLoggingForm();

        values.put("socketAppenderEnabled", String.valueOf(loggingConfiguration.isSocketAppenderEnabled()));
        values.put("socketPort", String.valueOf(loggingConfiguration.getSocketAppenderPort()));
        values.put("logLevel", loggingConfiguration.getLogLevel().toString());
        values.put("socketRemoteAddress", loggingConfiguration.getSocketRemoteAddress());
        values.put("autoConfig", String.valueOf(autoConfig));
    }

    /**
     * The enum constant name is stored, so toRfPowerSetting can restore it with
     * OutputPower.valueOf; it is in the same form as the rf-setting id attributes written by
     * toXML(OutputPower).
     */
    public ConfigurationForm(final OutputPower radioOutputPowerLevel, final boolean autoConfig) throws InitializationException {
        this.xmlToolkit = new XMLToolkit();
        this.formName = ConfigurationForm.RF_POWER_FORM;
        this.initRfPowerForm();

        values.put("rfPower", String.valueOf(radioOutputPowerLevel.name()));
        values.put("autoConfig", String.valueOf(autoConfig));
    }

    /**
     * Stores only verifyClientCertificates, which toSSLConfiguration reads back.
     */
    public ConfigurationForm(final SSLConfiguration sslConfiguration, final boolean autoConfig)
            throws InitializationException {
        this.xmlToolkit = new XMLToolkit();
        this.formName = ConfigurationForm.SSL_CONFIGURATION_FORM;
        this.initSSLConfigurationForm();

        values.put("verifyClientCertificates", String.valueOf(sslConfiguration.isVerifyClientCertificates()));
    }

    /**
     * Delegates to the WebserviceConfiguration constructor, which accepts the argument as a
     * subtype, to build and fill the three web service fields and defaultPort. It then adds
     * jerseyPortSSL and jerseyPort to the same maps. initApplianceWebserviceConfigurationForm only
     * adds entries, so it must follow the delegation that created the maps; any init that builds
     * new maps, run afterwards, would discard the copied values.
     */
    public ConfigurationForm(final ApplianceWebserviceConfiguration webserviceConfiguration, final int defaultPort,
            final int webservicePort) throws InitializationException {
        this(webserviceConfiguration, defaultPort);
        this.initApplianceWebserviceConfigurationForm();
        // Puts defaultPort again with the same number, then adds jerseyPort; each key gets a fresh
        // empty message list.
        this.addDefaultAppliancePort(defaultPort, webservicePort);

        // Written after the placeholder so that the real state replaces the empty string;
        // toApplianceWebserviceConfiguration restores it with WebserviceState.valueOf.
        values.put("jerseyPortSSL", webserviceConfiguration.getWebservicePortState().name());
    }

    /**
     * defaultPort is added as a display field only; toWebserviceConfiguration reads just the two
     * flags and the state name.
     */
    public ConfigurationForm(final WebserviceConfiguration webserviceConfiguration, final int defaultPort)
            throws InitializationException {
        this.xmlToolkit = new XMLToolkit();
        this.formName = ConfigurationForm.WS_CONFIGURATION_FORM;
        this.initWebserviceConfigurationForm();
        this.addDefaultWebservicePort(defaultPort);

        values.put("httpPortEnabled", String.valueOf(webserviceConfiguration.isHttpPortEnabled()));
        values.put("httpsPortEnabled", String.valueOf(webserviceConfiguration.isHttpsPortEnabled()));
        // Stored as the constant name so that toWebserviceConfiguration can restore it with
        // WebserviceState.valueOf.
        values.put("defaultServicePortSSL", webserviceConfiguration.getDefaultServiceState().name());
    }

    public ConfigurationForm(final RemoteSupportConfiguration remoteSupportConfiguration)
            throws InitializationException {
        this.xmlToolkit = new XMLToolkit();
        this.formName = ConfigurationForm.REMOTE_SUPPORT_CONFIGURATION_FORM;
        this.initRemoteSupportConfigurationForm();

        values.put("enabled", String.valueOf(remoteSupportConfiguration.isEnabled()));
    }

    /**
     * The only way to obtain a VPN form; initVPNForm copies the settings while it creates the
     * maps.
     */
    public ConfigurationForm(final ClientVPNConfiguration vpnConfiguration) throws InitializationException {
        this.xmlToolkit = new XMLToolkit();
        this.formName = ConfigurationForm.VPN_FORM;
        this.initVPNForm(vpnConfiguration);
    }

    /**
     * Like the other init methods that build maps, this one replaces both maps and pairs every
     * placeholder value with an empty message list, which is what lets toXML look up messages for
     * every value key.
     */
    private void initServiceLevelConfigurationForm() {
        this.values = new HashMap<String, String>();
        this.values.put("serviceLevel", "");

        messages = new HashMap<String, List<String>>();
        messages.put("serviceLevel", new ArrayList<String>());
    }

    private void initTrustStoreConfigurationForm() {
        this.values = new HashMap<String, String>();
        this.values.put("useDefaultTrustStore", "");

        messages = new HashMap<String, List<String>>();
        messages.put("useDefaultTrustStore", new ArrayList<String>());
    }

    private void initRemoteSupportConfigurationForm() {
        this.values = new HashMap<String, String>();
        this.values.put("enabled", "");

        messages = new HashMap<String, List<String>>();
        messages.put("enabled", new ArrayList<String>());
    }

    /**
     * Unlike the other init methods, it adds to the existing maps rather than replacing them. It
     * therefore needs the web service maps to exist already, which the appliance constructor
     * ensures by delegating first.
     */
    private void initApplianceWebserviceConfigurationForm() {
        this.values.put("jerseyPortSSL", "");

        messages.put("jerseyPortSSL", new ArrayList<String>());
    }

    private void initWebserviceConfigurationForm() {
        this.values = new HashMap<String, String>();
        this.values.put("httpPortEnabled", "");
        this.values.put("httpsPortEnabled", "");
        this.values.put("defaultServicePortSSL", "");

        messages = new HashMap<String, List<String>>();
        messages.put("httpPortEnabled", new ArrayList<String>());
        messages.put("httpsPortEnabled", new ArrayList<String>());
        messages.put("defaultServicePortSSL", new ArrayList<String>());
    }

    private void initSSLConfigurationForm() {
        this.values = new HashMap<String, String>();
        this.values.put("verifyClientCertificates", "");

        messages = new HashMap<String, List<String>>();
        messages.put("verifyClientCertificates", new ArrayList<String>());
    }

    private void initSerialForm() {
        this.values = new HashMap<String, String>();
        this.values.put("wiSpyEnabled", "");
        this.values.put("startFrequency", "");
        this.values.put("endFrequency", "");
        this.values.put("numberOfSweeps", "");
        this.values.put("channelFilterBandwidth", "");

        messages = new HashMap<String, List<String>>();
        messages.put("wiSpyEnabled", new ArrayList<String>());
        messages.put("startFrequency", new ArrayList<String>());
        messages.put("endFrequency", new ArrayList<String>());
        messages.put("numberOfSweeps", new ArrayList<String>());
        messages.put("channelFilterBandwidth", new ArrayList<String>());
    }

    private void initLoggingForm() {
        this.values = new HashMap<String, String>();
        this.values.put("socketAppenderEnabled", "");
        this.values.put("socketPort", "");
        this.values.put("logLevel", "");
        this.values.put("socketRemoteAddress", "");
        this.values.put("autoConfig", "");

        messages = new HashMap<String, List<String>>();
        messages.put("socketAppenderEnabled", new ArrayList<String>());
        messages.put("socketPort", new ArrayList<String>());
        messages.put("logLevel", new ArrayList<String>());
        messages.put("socketRemoteAddress", new ArrayList<String>());
        messages.put("autoConfig", new ArrayList<String>());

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
        messages = new HashMap<String, List<String>>();
        messages.put("hostname", new ArrayList<String>());
        messages.put("dhcp", new ArrayList<String>());
        messages.put("address", new ArrayList<String>());
        messages.put("gateway", new ArrayList<String>());
        messages.put("nameserver1", new ArrayList<String>());
        messages.put("nameserver2", new ArrayList<String>());
        messages.put("netmask", new ArrayList<String>());
        messages.put("autoConfig", new ArrayList<String>());
    }

    /**
     * Writes the shared fields, then the bridge fields, then four per-interface fields prefixed
     * with the interface name, plus a comma-joined adapternames list. Example: interfaces eth0
     * then eth1 give adapternames "eth0,eth1", eth0_index "0" and eth1_index "1", plus eth0_dhcp,
     * eth0_address and eth0_netmask, and the same three for eth1.
     */
    private void initMultiNetworkForm(final MultiNetworkInterfaceConfiguration networkConfiguration) {
        values = new HashMap<String, String>();
        messages = new HashMap<String, List<String>>();

        this.values.put("hostname", networkConfiguration.getHostName());
        this.values.put("nameserver1", networkConfiguration.getNameServer1());
        this.values.put("nameserver2", networkConfiguration.getNameServer2());
        this.values.put("gateway", networkConfiguration.getGateway());

        // getBridgeConfiguration() is dereferenced for all four bridge fields, so the
        // configuration must carry a bridge configuration even when bridging is off.
        this.values.put("bridgedEnabled", String.valueOf(networkConfiguration.getBridgeConfiguration()
            .isEnabled()));
        this.values.put("bridgedDhcp", String.valueOf(networkConfiguration.getBridgeConfiguration().isDhcp()));
        this.values.put("bridgedAddress", networkConfiguration.getBridgeConfiguration().getAddress());
        this.values.put("bridgedNetmask", networkConfiguration.getBridgeConfiguration().getNetmask());

        int index = 0;
        for (NetworkInterfaceConfigurationEntry entry : networkConfiguration.getInterfaces()) {
            // An existing adapternames key shows that an earlier interface was already seen. The
            // first interface creates the key and its message list, and later ones append after a
            // comma. With no interfaces the key is never created.
            if (values.containsKey("adapternames")) {
                this.values.put("adapternames", values.get("adapternames") + "," + entry.getInterfaceName());
            } else {
                this.values.put("adapternames", entry.getInterfaceName());
                messages.put("adapternames", new ArrayList<String>());
            }

            values.put(entry.getInterfaceName() + "_dhcp", String.valueOf(entry.getNetworkInterface().isDhcp()));
            messages.put(entry.getInterfaceName() + "_dhcp", new ArrayList<String>());

            values.put(entry.getInterfaceName() + "_address", entry.getNetworkInterface().getAddress());
            messages.put(entry.getInterfaceName() + "_address", new ArrayList<String>());

            values.put(entry.getInterfaceName() + "_netmask", entry.getNetworkInterface().getNetmask());
            messages.put(entry.getInterfaceName() + "_netmask", new ArrayList<String>());

            // Position in the iteration order of getInterfaces(), starting at 0.
            // toMultiNetworkInterfaceConfiguration does not read it; it orders entries with the
            // comparator instead.
            values.put(entry.getInterfaceName() + "_index", String.valueOf(index));
            messages.put(entry.getInterfaceName() + "_index", new ArrayList<String>());

            index++;
        }

        // Message lists for the shared and bridge fields are added after the loop; the order does
        // not matter as long as they exist before any document is built.
        messages.put("hostname", new ArrayList<String>());
        messages.put("nameserver1", new ArrayList<String>());
        messages.put("nameserver2", new ArrayList<String>());
        messages.put("gateway", new ArrayList<String>());

        messages.put("bridgedEnabled", new ArrayList<String>());
        messages.put("bridgedDhcp", new ArrayList<String>());
        messages.put("bridgedAddress", new ArrayList<String>());
        messages.put("bridgedNetmask", new ArrayList<String>());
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
        messages = new HashMap<String, List<String>>();
        messages.put("relayHostname", new ArrayList<String>());
        messages.put("port", new ArrayList<String>());
        messages.put("username", new ArrayList<String>());
        messages.put("password", new ArrayList<String>());
        messages.put("path", new ArrayList<String>());
        messages.put("enabled", new ArrayList<String>());
        messages.put("uploadInterval", new ArrayList<String>());
        messages.put("autoConfig", new ArrayList<String>());
    }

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
     * fixDateTime runs first and the date is read afterwards, so the fields written reflect the
     * configuration after that call. Month is 1-based, as Joda-Time getMonthOfYear returns it, and
     * no value is zero-padded; for example, minute 7 is stored as "7".
     */
    private void updateDateTime(final DateTimeConfiguration dateTimeConfiguration) {

        dateTimeConfiguration.fixDateTime();

        final DateTime dateTime = dateTimeConfiguration.getDateTime();

        values.put("day", String.valueOf(dateTime.getDayOfMonth()));
        values.put("month", String.valueOf(dateTime.getMonthOfYear()));
        values.put("year", String.valueOf(dateTime.getYear()));
        values.put("hours", String.valueOf(dateTime.getHourOfDay()));
        values.put("minutes", String.valueOf(dateTime.getMinuteOfHour()));
        values.put("fixedDateTime", dateTimeConfiguration.getFixedDateTimeString());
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

        this.messages = new HashMap<String, List<String>>();
        this.messages.put("autoConfig", new ArrayList<String>());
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
     * Every setting is copied as returned. getAdditionalOptions() must not be null, since
     * toString() is called on it, and the form stores that toString form.
     */
    private void initVPNForm(final ClientVPNConfiguration vpnConfiguration) {
        values = new HashMap<String, String>();
        messages = new HashMap<String, List<String>>();

        values.put("enabled", String.valueOf(vpnConfiguration.isEnabled()));
        values.put("dev", vpnConfiguration.getDevice());
        values.put("proto", vpnConfiguration.getProtocol());
        values.put("remoteaddress", vpnConfiguration.getRemoteAddress());
        values.put("remoteport", vpnConfiguration.getRemotePort());
        values.put("verb", vpnConfiguration.getLogLevel());
        values.put("ca", vpnConfiguration.getCa());
        values.put("cert", vpnConfiguration.getCert());
        values.put("key", vpnConfiguration.getKey());
        values.put("additionaloptions", vpnConfiguration.getAdditionalOptions().toString());

        messages.put("enabled", new ArrayList<String>());
        messages.put("dev", new ArrayList<String>());
        messages.put("proto", new ArrayList<String>());
        messages.put("remoteaddress", new ArrayList<String>());
        messages.put("remoteport", new ArrayList<String>());
        messages.put("verb", new ArrayList<String>());
        messages.put("ca", new ArrayList<String>());
        messages.put("cert", new ArrayList<String>());
        messages.put("key", new ArrayList<String>());
        messages.put("additionaloptions", new ArrayList<String>());
    }

    public String getFormName() {
        return formName;
    }

    /**
     * Only updates fields defined at construction or by addValue. Unknown keys are dropped without
     * notice, so a misspelled key leaves the old value in place.
     */
    public void setValue(final String key, final String value) {
        if (this.values.containsKey(key)) {
            this.values.put(key, value);
        }
    }

    /**
     * Defines or overwrites a field and installs a new empty message list every time, so any
     * messages already attached to that key are discarded.
     */
    public void addValue(final String key, final String value) {
        this.values.put(key, value);
        this.messages.put(key, new ArrayList<String>());
    }

    /**
     * A missing key and a null value both come back as "". The converters treat that as absent:
     * Boolean.valueOf gives false, and the integer parses either fall back to a default or throw.
     */
    public String getValue(final String key) {
        final String value = this.values.get(key);
        return value != null ? value : "";
    }

    /**
     * A message is stored only for a key that already has a list. A message equal to one already
     * present is skipped, so repeated validation passes do not pile up duplicates.
     */
    public void addMessage(final String key, final String message) {
        if (this.messages.containsKey(key) && !this.messages.get(key).contains(message)) {
            this.messages.get(key).add(message);
        }
    }

    /**
     * Returns the field's own map, so changes made by the caller alter this form's messages.
     */
    public Map<String, List<String>> getMessages() {
        return messages;
    }

    /**
     * Empties each list but keeps the keys, so the document builders still find a list for every
     * field.
     */
    public void clearMessages() {
        for (final String fieldName : this.messages.keySet()) {
            this.messages.get(fieldName).clear();
        }
    }

    /**
     * Fills the date and time fields from the configuration, builds the normal form document, then
     * appends a timeZones list with one timeZone element per ID from TimeZone.getAvailableIDs.
     * Each element carries the display and offset strings from TimeZoneConfiguration, and
     * rawOffset as the standard offset in milliseconds, e.g. 3600000 for one hour ahead of UTC.
     * The date values stay in the form afterwards, so toDateTimeConfiguration sees them.
     */
    public Document toXML(final DateTimeConfiguration dateTimeConfiguration) {
        this.updateDateTime(dateTimeConfiguration);
        final Document document = this.toXML();

        final Element timeZonesElement = document.createElement("timeZones");
        // Every ID known to the runtime is listed, including alias IDs that name the same zone.
        final String[] timeZones = TimeZone.getAvailableIDs();
        for (final String timeZoneId : timeZones) {
            final TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
            final Element timeZoneElement = document.createElement("timeZone");
            timeZoneElement.setAttribute("value", TimeZoneConfiguration.toTimeZoneString(timeZone));
            timeZoneElement.setAttribute("offset", TimeZoneConfiguration.toOffsetString(timeZone));
            timeZoneElement.setAttribute("rawOffset", String.valueOf(timeZone.getRawOffset()));
            timeZonesElement.appendChild(timeZoneElement);
        }
        // getDocumentElement() is the form-name root that toXML() attached before returning, so
        // the zone list ends up after the field elements.
        document.getDocumentElement().appendChild(timeZonesElement);
        return document;
    }

    /**
     * Adding defaultPort again also resets its message list to empty before rendering.
     */
    public Document toWebserviceXML(final int defaultPort) {
        this.addDefaultWebservicePort(defaultPort);
        return this.toXML();
    }

    private void addDefaultWebservicePort(final int defaultPort) {
        this.messages.put("defaultPort", new ArrayList<String>());
        this.values.put("defaultPort", String.valueOf(defaultPort));
    }

    /**
     * Same as toWebserviceXML, plus jerseyPort; both port entries get fresh empty message lists
     * before rendering.
     */
    public Document toApplianceWebserviceXML(final int defaultPort, final int webservicePort) {
        this.addDefaultAppliancePort(defaultPort, webservicePort);
        return this.toXML();
    }

    private void addDefaultAppliancePort(final int defaultPort, final int webservicePort) {
        this.addDefaultWebservicePort(defaultPort);
        this.messages.put("jerseyPort", new ArrayList<String>());
        this.values.put("jerseyPort", String.valueOf(webservicePort));
    }

    /**
     * Creates a new document on each call. The root is named after formName and may hold a
     * form-specific list. It then holds one child per field, with the field name as tag and the
     * value as a value attribute. HashMap iteration decides the order of the field elements, so
     * that order is not fixed. Each field name must be a valid XML element name, or createElement
     * rejects it.
     */
    public Document toXML() {
        final Document document = this.xmlToolkit.newDocument();
        final Element root = document.createElement(this.formName);

        // formName is compared by content, so these extra elements are added for the wireless,
        // logging and truststore forms whichever constructor built them.
        if (formName.equals(ConfigurationForm.WIRELESS_FORM)) {
            // Each channel id is used as both id and caption; frequency is the peak frequency
            // rounded by String.format to a whole number with no decimals.
            final Element channelsElement = document.createElement("channels");
            for (final WirelessChannel channel : WirelessChannel.values()) {
                final Element channelElement = document.createElement("channel");
                channelElement.setAttribute("id", String.valueOf(channel.getChannelId()));
                channelElement.setAttribute("caption", String.valueOf(channel.getChannelId()));
                channelElement.setAttribute("frequency",
                        String.format("%.0f", channel.getPeakFrequency()));
                channelsElement.appendChild(channelElement);
            }
            root.appendChild(channelsElement);
        } else if (formName.equals(ConfigurationForm.LOGGING_FORM)) {
            final Element logLevelsElement = document.createElement("logLevels");
            for (final LogLevel logLevel : LogLevel.values()) {
                final Element logLevelElement = document.createElement("logLevel");
                logLevelElement.setAttribute("id", String.valueOf(logLevel.toString()));
                logLevelElement.setAttribute("caption", String.valueOf(logLevel.toString()));
                logLevelsElement.appendChild(logLevelElement);
            }
            root.appendChild(logLevelsElement);
        } else if (formName.equals(ConfigurationForm.TRUSTSTORE_CONFIGURATION_FORM)) {
            // Boolean.valueOf is true only for "true", ignoring case. An empty placeholder from
            // the String constructor therefore also counts as not using the default store, and the
            // certificates are listed.
            final boolean useDefaultTrustStore = Boolean.valueOf(values.get("useDefaultTrustStore"));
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
            // Only the first message is rendered; further messages stay in the list and can be
            // read through getMessages.
            if (this.messages.get(key).size() > 0) {
                element.setAttribute("message", this.messages.get(key).get(0));
            }
            root.appendChild(element);
        }

        // The root is attached only after all its children, and toXML(DateTimeConfiguration)
        // relies on it being the document element on return.
        document.appendChild(root);
        return document;
    }

    /**
     * With dhcp reading as "true" only the host name is kept. Any other value, including "",
     * builds a static configuration from the address fields, which may be empty strings.
     */
    public NetworkConfiguration toNetworkConfiguration() {
        final String hostName = this.getValue("hostname");
        final boolean dhcp = Boolean.valueOf(this.getValue("dhcp"));
        if (dhcp) {
            return new NetworkConfiguration(hostName);
        }
        return new NetworkConfiguration(hostName, this.getValue("address"), this.getValue("netmask"),
                this.getValue("gateway"), this.getValue("nameserver1"), this.getValue("nameserver2"));
    }

    /**
     * Reverses initMultiNetworkForm: reads the shared and bridge fields, then rebuilds one entry
     * for each name in adapternames.
     */
    public MultiNetworkInterfaceConfiguration toMultiNetworkInterfaceConfiguration() {
        final String hostName = this.getValue("hostname");
        final String nameServer1 = this.getValue("nameserver1");
        final String nameServer2 = this.getValue("nameserver2");
        final boolean bridged = Boolean.valueOf(this.getValue("bridgedEnabled"));
        final String bridgedAddress = this.getValue("bridgedAddress");
        final String bridgedNetmask = this.getValue("bridgedNetmask");
        final String gateway = this.getValue("gateway");
        final boolean bridgedDhcp = Boolean.valueOf(this.getValue("bridgedDhcp"));

        BridgeNetworkConfiguration bridgeConfiguration;
        // With bridging on, a true bridgedDhcp selects the boolean constructor with true, and
        // otherwise the address and netmask constructor. With bridging off, the boolean
        // constructor gets false and both bridge address fields are ignored.
        if (bridged) {
            bridgeConfiguration = bridgedDhcp ? new BridgeNetworkConfiguration(true) : new BridgeNetworkConfiguration(
                    bridgedAddress, bridgedNetmask);
        } else {
            bridgeConfiguration = new BridgeNetworkConfiguration(false);
        }

        // Guava's Splitter keeps empty pieces here. A missing adapternames, which getValue returns
        // as "", yields one interface named "", and "a,,b" yields an empty name between a and b.
        final Iterable<String> interfaceNames = Splitter.on(",").split(this.getValue("adapternames"));
        final List<NetworkInterfaceConfigurationEntry> networkEntries = new ArrayList<NetworkInterfaceConfigurationEntry>();
        for (final String interfaceName : interfaceNames) {
            final String address = this.getValue(String.format("%s_address", interfaceName));
            final String netmask = this.getValue(String.format("%s_netmask", interfaceName));
            final boolean dhcp = Boolean.valueOf(this.getValue(String.format("%s_dhcp", interfaceName)));

            final NetworkInterfaceConfiguration interfaceConfiguration;
            // When bridging is on, every interface gets the no-argument configuration, whatever
            // its own dhcp, address and netmask fields say.
            if (dhcp || bridged) {
                interfaceConfiguration = new NetworkInterfaceConfiguration();
            } else {
                interfaceConfiguration = new NetworkInterfaceConfiguration(address, netmask);
            }
            final NetworkInterfaceConfigurationEntry entry = new NetworkInterfaceConfigurationEntry(interfaceName,
                    interfaceConfiguration);
            networkEntries.add(entry);
        }
        // Sorted with the configuration's comparator, so the order of names in adapternames does
        // not decide the resulting order.
        Collections.sort(networkEntries, MultiNetworkInterfaceConfiguration.COMPARATOR);

        return new MultiNetworkInterfaceConfiguration(hostName, networkEntries, gateway, nameServer1, nameServer2,
                bridgeConfiguration);
    }

    /**
     * Port and upload interval fall back to 21 and 15 when they are empty or not integers; for
     * example, "" or "abc" for the port gives 21. Negative numbers parse and are kept as they are.
     */
    public MSPConfiguration toMSPConfiguration() {
        final boolean enabled = Boolean.valueOf(this.getValue("enabled"));
        final String hostName = this.getValue("relayHostname");
        final String username = this.getValue("username");
        final String password = this.getValue("password");
        final String path = this.getValue("path");
        int uploadInterval = 0;
        int port = 0;

        try {
            port = Integer.parseInt(this.getValue("port"));
        } catch (final NumberFormatException exc) {
            port = 21;
        }
        try {
            uploadInterval = Integer.parseInt(this.getValue("uploadInterval"));
        } catch (final NumberFormatException exc) {
            uploadInterval = 15;
        }
        return new MSPConfiguration(hostName, port, username, password, path, uploadInterval, enabled);
    }

    /**
     * An update interval that is empty or not an integer becomes 60; the server name is taken as
     * typed, even when empty.
     */
    public TimesyncConfiguration toTimesyncConfiguration() {
        final boolean enabled = Boolean.valueOf(this.getValue("enabled"));
        final String timeServer = this.getValue("timeServer");
        int updateInterval = 0;

        try {
            updateInterval = Integer.parseInt(this.getValue("updateInterval"));
        } catch (final NumberFormatException exc) {
            updateInterval = 60;
        }

        return new TimesyncConfiguration(enabled, timeServer, updateInterval);
    }

    /**
     * The stored string goes unchanged to TimeZoneConfiguration.fromString, which decides what an
     * empty or unknown name becomes.
     */
    public TimeZoneConfiguration toTimeZoneConfiguration() {
        final String timeZoneString = this.getValue("timeZone");
        final TimeZone timeZone = TimeZoneConfiguration.fromString(timeZoneString);

        return new TimeZoneConfiguration(timeZone);
    }

    /**
     * An empty channel means none was chosen and gives the no-argument configuration. A
     * non-numeric string is not caught here, so Integer.parseInt throws NumberFormatException to
     * the caller.
     */
    public WirelessConfiguration toWirelessConfiguration() {
        final String channelString = this.getValue("wirelessChannel");
        if (channelString != null && !channelString.isEmpty()) {
            final int channelId = Integer.parseInt(channelString);
            return new WirelessConfiguration(WirelessChannel.getFromId(channelId));
        }
        return new WirelessConfiguration();
    }

    /**
     * Expects an OutputPower constant name, as the constructor writes it. An unknown name makes
     * valueOf throw IllegalArgumentException, while an empty one returns DEFAULT_POWER.
     */
    public OutputPower toRfPowerSetting() {
        final String rfPowerString = this.getValue("rfPower");
        if (rfPowerString != null && !rfPowerString.isEmpty()) {
            OutputPower rfPowerSetting = OutputPower.valueOf(rfPowerString);
            return rfPowerSetting;
        }
        return OutputPower.DEFAULT_POWER;
    }

    /**
     * True only when autoConfig reads "true", ignoring case; a form without that field gives
     * false.
     */
    public boolean toAutoConfigConfiguration() {
        return Boolean.valueOf(this.getValue("autoConfig"));
    }

    /**
     * Port and interval each fall back to their own default when they cannot be parsed; a bad port
     * does not affect a valid interval, or the reverse.
     */
    public BroadcastConfiguration toBroadcastConfiguration() {
        final boolean enabled = Boolean.valueOf(this.getValue("enabled"));
        int broadcastPort = 0;
        int broadcastIntervalInMinutes = 0;

        try {
            broadcastPort = Integer.valueOf(this.getValue("broadcastPort"));
        } catch (final NumberFormatException exc) {
            broadcastPort = ESLSystemDefaults.DEFAULT_DISCOVERY_BROADCAST_PORT;
        }

        try {
            broadcastIntervalInMinutes = Integer.valueOf(this.getValue("broadcastIntervalInMinutes"));
        } catch (final NumberFormatException exc) {
            broadcastIntervalInMinutes = BroadcastConfiguration.DEFAULT_DISCOVERY_BROADCAST_INTERVAL_IN_MINUTES;
        }

        return new BroadcastConfiguration(enabled, broadcastIntervalInMinutes, broadcastPort);
    }

    /**
     * An unparsable port becomes -1. The socket settings are used only when the port is positive
     * and the remote address is non-empty; otherwise only the log level is kept and
     * socketAppenderEnabled is dropped. Example: port "0" or "x" with an address set still gives
     * the level-only configuration.
     */
    public LoggingConfiguration toLoggingConfiguration() {
        final boolean socketAppenderEnabled = Boolean.valueOf(this.getValue("socketAppenderEnabled"));
        final String socketRemoteAddress = this.getValue("socketRemoteAddress");

        final LogLevel logLevel = LogLevel.parseString(this.getValue("logLevel"));

        int socketPort = -1;
        try {
            socketPort = Integer.valueOf(this.getValue("socketPort"));
        } catch (final NumberFormatException exc) {
            socketPort = -1;
        }
        if (socketPort > 0 && socketRemoteAddress != null && !socketRemoteAddress.isEmpty()) {
            return new LoggingConfiguration(logLevel, socketPort, socketRemoteAddress, socketAppenderEnabled);
        }
        return new LoggingConfiguration(logLevel);
    }

    /**
     * Joins the five fields into the "dd.MM.yyyy HH:mm" pattern and parses the result. Any
     * IllegalArgumentException falls back to the no-argument DateTimeConfiguration. That covers
     * the main parse, for example an empty field or month 13, as well as parseFixedDateTime.
     */
    public DateTimeConfiguration toDateTimeConfiguration() {
        final String day = this.getValue("day");
        final String month = this.getValue("month");
        final String year = this.getValue("year");
        final String hours = this.getValue("hours");
        final String minutes = this.getValue("minutes");

        try {
            final DateTime dateTime = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm").parseDateTime(
                    String.format("%s.%s.%s %s:%s", day, month, year, hours, minutes));
            final DateTime fixedDateTime = DateTimeConfiguration.parseFixedDateTime(this.getValue("fixedDateTime"));
            return new DateTimeConfiguration(dateTime, fixedDateTime);
        } catch (final IllegalArgumentException exc) {
            return new DateTimeConfiguration();
        }
    }

    public LowFrequencyDriverConfiguration toLowFrequencyDriverConfiguration() {
        final boolean enabled = Boolean.valueOf(this.getValue("enabled"));
        return new LowFrequencyDriverConfiguration(enabled);
    }

    public SSLConfiguration toSSLConfiguration() {
        final boolean verifyClientCertificates = Boolean.valueOf(this.getValue("verifyClientCertificates"));
        return new SSLConfiguration(verifyClientCertificates);
    }

    /**
     * The state comes from the constant name stored by the constructor; an empty or unknown name
     * makes WebserviceState.valueOf throw, and that is not caught here.
     */
    public WebserviceConfiguration toWebserviceConfiguration() {
        final boolean httpEnabled = Boolean.valueOf(this.getValue("httpPortEnabled"));
        final boolean httpsEnabled = Boolean.valueOf(this.getValue("httpsPortEnabled"));
        final String defaultServicePortState = this.getValue("defaultServicePortSSL");
        return new WebserviceConfiguration(httpEnabled, httpsEnabled,
                WebserviceConfiguration.WebserviceState.valueOf(defaultServicePortState));
    }

    /**
     * Same as toWebserviceConfiguration plus jerseyPortSSL, which only forms built by the
     * appliance constructor hold; without it the empty string reaches valueOf.
     */
    public ApplianceWebserviceConfiguration toApplianceWebserviceConfiguration() {
        final boolean httpEnabled = Boolean.valueOf(this.getValue("httpPortEnabled"));
        final boolean httpsEnabled = Boolean.valueOf(this.getValue("httpsPortEnabled"));
        final String defaultServicePortState = this.getValue("defaultServicePortSSL");
        final String webServicePortState = this.getValue("jerseyPortSSL");
        return new ApplianceWebserviceConfiguration(httpEnabled, httpsEnabled,
                WebserviceConfiguration.WebserviceState.valueOf(defaultServicePortState),
                WebserviceConfiguration.WebserviceState.valueOf(webServicePortState));
    }

    public RemoteSupportConfiguration toRemoteSupportConfiguration() {
        final boolean enabled = Boolean.valueOf(this.getValue("enabled"));
        return new RemoteSupportConfiguration(enabled);
    }

    public TrustStoreConfiguration toTrustStoreConfiguration() {
        final boolean useDefaultTrustStore = Boolean.valueOf(this.getValue("useDefaultTrustStore"));
        return new TrustStoreConfiguration(useDefaultTrustStore);
    }

    /**
     * No fallback: an empty or non-numeric serviceLevel throws NumberFormatException to the
     * caller.
     */
    public ServiceLevelConfiguration toServiceLevelConfiguration() {
        final int serviceLevel = Integer.valueOf(this.getValue("serviceLevel"));
        return new ServiceLevelConfiguration(serviceLevel);
    }

    /**
     * Builds the RF power document separately from toXML(), so no wireless, logging or trust-store
     * list is added. Instead it holds an rf-settings list of what
     * OutputPower.getPossibleSettingsFor returns for the given level. Each setting carries its
     * constant name as id, matching what rfPower stores, and its description as caption. The field
     * elements follow with the same value and first-message rule as toXML().
     */
    public Document toXML(final OutputPower maxRadioOutputPowerLevel) {
        final Document document = this.xmlToolkit.newDocument();
        final Element root = document.createElement(this.formName);

        final Element rfSettings = document.createElement("rf-settings");
        for (OutputPower rfSetting : OutputPower.getPossibleSettingsFor(maxRadioOutputPowerLevel)) {
            final Element rfSettingElement = document.createElement("rf-setting");
            rfSettingElement.setAttribute("id", rfSetting.name());
            rfSettingElement.setAttribute("caption", rfSetting.getDescription());
            rfSettings.appendChild(rfSettingElement);
        }
        root.appendChild(rfSettings);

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

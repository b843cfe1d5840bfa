/*
 * Turns submitted HTML form bodies from the admin pages into ConfigurationForm objects, with one
 * public method per settings page. Each method wraps the request entity in a new HttpFormParser
 * and creates a ConfigurationForm with a fixed form name. It copies the fields that page needs,
 * turning checkbox-style fields into "true" or "false" through getBooleanValue, and most methods
 * also record the caller's autoConfig flag. Every public method catches any exception, including a
 * NullPointerException from a required field that is missing, and rethrows it wrapped in
 * SerializeException. The two webservice methods share parseWebservice and two private helpers
 * that translate select-box values.
 */
package at.draverel.esl.admin;

import at.draverel.esl.admin.platform.config.WebserviceConfiguration;
import at.draverel.toolkit.http.HttpFormParser;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.util.Map;

import org.apache.http.HttpEntity;

public class ConfigurationHtmlFormParser {
    static ESLLogger logger = ESLLogger.getLogger(ConfigurationHtmlFormParser.class);

    /**
     * Builds the wireless form from the submitted channel and the caller's autoConfig flag; the
     * channel is passed through as submitted, without any range check.
     */
    public ConfigurationForm parseTransmissionConfigurationForm(HttpEntity body, boolean autoConfig) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);
            ConfigurationForm transmissionForm = new ConfigurationForm("wireless-form");
            transmissionForm.setValue("wirelessChannel", formParser.getValue("wirelessChannel"));
            transmissionForm.setValue("autoConfig", Boolean.toString(autoConfig));
            return transmissionForm;
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Builds the single-network form; address, gateway, nameservers and netmask are copied as raw
     * strings with no format validation, so a missing field is passed on as whatever getValue
     * returns.
     */
    public ConfigurationForm parseNetworkInfoConfigurationForm(HttpEntity body, boolean autoConfig) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);
            ConfigurationForm networkForm = new ConfigurationForm("network-form");
            networkForm.setValue("hostname", formParser.getValue("hostname"));
            // The checkbox is normalised to the literal text "true" or "false" so consumers of the
            // form see a fixed boolean spelling regardless of what the browser sent.
            networkForm.setValue("dhcp", String.valueOf(formParser.getBooleanValue("dhcp")));
            networkForm.setValue("address", formParser.getValue("address"));
            networkForm.setValue("gateway", formParser.getValue("gateway"));
            networkForm.setValue("nameserver1", formParser.getValue("nameserver1"));
            networkForm.setValue("nameserver2", formParser.getValue("nameserver2"));
            networkForm.setValue("netmask", formParser.getValue("netmask"));
            networkForm.setValue("autoConfig", Boolean.toString(autoConfig));
            return networkForm;
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Builds the multi-adapter network form using addValue throughout, combining a bridged
     * section, one block of keys per adapter named in "adapternames", every raw submitted pair,
     * and finally nameservers and gateway; unlike the sibling methods it never records autoConfig.
     */
    public ConfigurationForm parseMultiNetworkInfoConfigurationForm(HttpEntity body, boolean autoConfig) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);
            ConfigurationForm networkForm = new ConfigurationForm("multi-network-form");

            // Network mode - if no network mode was selected, use BRIDGED by default
            String networkMode = formParser.getValue("networkMode");
            // The comparison is case-sensitive: null or exactly "Bridged" gives true, while
            // "bridged" or any other mode such as "Routed" gives false.
            boolean bridgeEnabled = networkMode == null || networkMode.equals("Bridged") ? true : false;
            // The bridged DHCP flag reads the plain "dhcp" field, the same name the single-network
            // form uses, not an adapter-prefixed one.
            boolean bridgeDhcp = formParser.getBooleanValue("dhcp");

            networkForm.addValue("bridgedEnabled", String.valueOf(bridgeEnabled));
            networkForm.addValue("bridgedDhcp", String.valueOf(bridgeDhcp));

            String bridgeAddress = formParser.getValue("address");
            String bridgeNetmask = formParser.getValue("netmask");

            // Missing bridged address or netmask becomes an empty string, so the form always
            // carries both keys.
            networkForm.addValue("bridgedAddress", bridgeAddress != null ? bridgeAddress : "");
            networkForm.addValue("bridgedNetmask", bridgeNetmask != null ? bridgeNetmask : "");

            networkForm.addValue("hostname", formParser.getValue("hostname"));

            // adapter names
            networkForm.addValue("adapternames", formParser.getValue("adapternames"));

            // Splits on commas with no trimming and no dropping of empty parts, so "eth0, eth1"
            // yields " eth1" with a leading space, and an empty list yields one empty name
            // producing keys like "_dhcp"; a null list makes Guava's split throw, which surfaces
            // as SerializeException.
            Iterable<String> adapters = Splitter.on(",").split(formParser.getValue("adapternames"));
            // The index records each adapter's position in the submitted list, starting at 0, so
            // "eth0,eth1" gives eth0_index=0 and eth1_index=1; a name listed twice gets two index
            // entries.
            int index = 0;

            // For each adapter name, four keys are written: "<name>_dhcp" as "true"/"false",
            // "<name>_address" and "<name>_netmask" with null replaced by "", and "<name>_index".
            for (String adapterName : adapters) {
                boolean dhcp = formParser.getBooleanValue(String.format("%s_dhcp", adapterName));
                networkForm.addValue(String.format("%s_dhcp", adapterName), String.valueOf(dhcp));

                String address = formParser.getValue(String.format("%s_address", adapterName));
                String netmask = formParser.getValue(String.format("%s_netmask", adapterName));

                networkForm.addValue(String.format("%s_address", adapterName), address != null ? address : "");
                networkForm.addValue(String.format("%s_netmask", adapterName), netmask != null ? netmask : "");

                networkForm.addValue(String.format("%s_index", adapterName), String.valueOf(index));
                index++;
            }

            // add all submitted values to the form as well
            for (Map.Entry<String, String> entry : formParser.getContent().entrySet()) {
                // Every raw submitted pair is added too, including the per-adapter keys and
                // "networkMode" already handled above, so those keys receive a second,
                // unnormalised value; how ConfigurationForm treats a repeated key decides which
                // one is used.
                networkForm.addValue(entry.getKey(), entry.getValue());
            }

            // nameservers and gateway
            String nameServer1 = formParser.getValue("nameserver1");
            String nameServer2 = formParser.getValue("nameserver2");
            String gateway = formParser.getValue("gateway");

            networkForm.addValue("nameserver1", nameServer1 != null ? nameServer1 : "");
            networkForm.addValue("nameserver2", nameServer2 != null ? nameServer2 : "");
            networkForm.addValue("gateway", gateway != null ? gateway : "");

            return networkForm;
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Builds the date and time form; the manual date parts and the fixed-date switch are copied as
     * raw strings, so no check is made that day, month, year, hours or minutes form a valid time.
     */
    public ConfigurationForm parseDateTimeForm(HttpEntity body, boolean autoConfig) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);
            ConfigurationForm dateTimeForm = new ConfigurationForm("datetime-form");
            dateTimeForm.setValue("enabled", String.valueOf(formParser.getBooleanValue("enabled")));
            dateTimeForm.setValue("timeServer", formParser.getValue("timeServer"));
            dateTimeForm.setValue("updateInterval", formParser.getValue("updateInterval"));
            dateTimeForm.setValue("autoConfig", Boolean.toString(autoConfig));
            dateTimeForm.setValue("timeZone", formParser.getValue("timeZone"));
            dateTimeForm.setValue("day", formParser.getValue("day"));
            dateTimeForm.setValue("month", formParser.getValue("month"));
            dateTimeForm.setValue("year", formParser.getValue("year"));
            dateTimeForm.setValue("hours", formParser.getValue("hours"));
            dateTimeForm.setValue("minutes", formParser.getValue("minutes"));
            dateTimeForm.setValue("fixedDateTime", formParser.getValue("fixedDateTime"));
            return dateTimeForm;
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Builds the MSP upload form; port and upload interval stay as strings, and the password is
     * copied unchanged into the form like every other text field.
     */
    public ConfigurationForm parseMSPConfigurationForm(HttpEntity body, boolean autoConfig) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);
            ConfigurationForm mspForm = new ConfigurationForm("msp-form");
            mspForm.setValue("enabled", String.valueOf(formParser.getBooleanValue("enabled")));
            mspForm.setValue("relayHostname", formParser.getValue("relayHostname"));
            mspForm.setValue("port", formParser.getValue("port"));
            mspForm.setValue("username", formParser.getValue("username"));
            mspForm.setValue("password", formParser.getValue("password"));
            mspForm.setValue("path", formParser.getValue("path"));
            mspForm.setValue("uploadInterval", formParser.getValue("uploadInterval"));
            mspForm.setValue("autoConfig", Boolean.toString(autoConfig));
            return mspForm;
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Builds the broadcast form from the enable checkbox, interval and port, plus the autoConfig
     * flag.
     */
    public ConfigurationForm parseBroadcastConfigurationForm(HttpEntity body, boolean autoConfig) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);
            ConfigurationForm broadcastForm = new ConfigurationForm("broadcast-form");
            broadcastForm.setValue("enabled", String.valueOf(formParser.getBooleanValue("enabled")));
            broadcastForm.setValue("broadcastIntervalInMinutes", formParser.getValue("broadcastIntervalInMinutes"));
            broadcastForm.setValue("broadcastPort", formParser.getValue("broadcastPort"));
            broadcastForm.setValue("autoConfig", Boolean.toString(autoConfig));
            return broadcastForm;
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Builds the logging form; the socket appender switch becomes "true"/"false" while port,
     * remote address and log level are copied as submitted.
     */
    public ConfigurationForm parseLoggingConfigurationForm(HttpEntity body, boolean autoConfig) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);
            ConfigurationForm loggingForm = new ConfigurationForm("logging-form");
            loggingForm.setValue("socketAppenderEnabled", String.valueOf(formParser.getBooleanValue("socketAppenderEnabled")));
            loggingForm.setValue("socketPort", formParser.getValue("socketPort"));
            loggingForm.setValue("socketRemoteAddress", formParser.getValue("socketRemoteAddress"));
            loggingForm.setValue("logLevel", formParser.getValue("logLevel"));
            loggingForm.setValue("autoConfig", Boolean.toString(autoConfig));
            return loggingForm;
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Builds the RF output power form from the single "rfPower" field and the autoConfig flag.
     */
    public ConfigurationForm parseOutputPowerConfigurationForm(HttpEntity body, boolean autoConfig) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);

            ConfigurationForm rfForm = new ConfigurationForm("rf-power-form");
            rfForm.setValue("rfPower", formParser.getValue("rfPower"));
            rfForm.setValue("autoConfig", Boolean.toString(autoConfig));

            return rfForm;
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * The submitted field is named "lfEnabled" but is stored under the key "enabled"; this method
     * takes no autoConfig flag and writes none.
     */
    public ConfigurationForm parseLowFrequencyDriverConfigurationForm(HttpEntity body) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);

            ConfigurationForm lfForm = new ConfigurationForm("lf-form");
            lfForm.setValue("enabled", String.valueOf(formParser.getBooleanValue("lfEnabled")));

            return lfForm;
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Builds the SSL form holding only the client certificate verification switch as
     * "true"/"false".
     */
    public ConfigurationForm parseSSLConfigurationForm(HttpEntity body, boolean autoConfig) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);

            ConfigurationForm sslForm = new ConfigurationForm("ssl-form");
            sslForm.setValue("verifyClientCertificates", String.valueOf(formParser.getBooleanValue("verifyClientCertificates")));

            return sslForm;
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Builds the appliance variant of the webservice form: the shared HTTP/HTTPS settings from
     * parseWebservice, the Jersey service state, and optionally one enable flag per network
     * interface.
     */
    public ConfigurationForm parseApplianceWebserviceConfiguration(HttpEntity body) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);

            ConfigurationForm wsForm = parseWebservice(formParser);

            // Uses the same case-insensitive mapping as the default service, so an unrecognised or
            // missing "serviceJersey" value stores null.
            wsForm.addValue("jerseyPortSSL", getWebserviceStateFromSelect(formParser.getValue("serviceJersey")));

            // The interface list is optional; without it, or when empty, no "*_interface" keys are
            // added.
            if (!Strings.isNullOrEmpty(formParser.getValue("interfaces"))) {
                String interfacesString = formParser.getValue("interfaces");
                wsForm.addValue("interfaces", interfacesString);
                // The interface list is split on semicolons, unlike the comma-separated adapter
                // list; "eth0;wlan0" produces "eth0_interface" and "wlan0_interface".
                for (String interfaceName : Splitter.on(";").split(interfacesString)) {
                    String interfaceEnabled = formParser.getValue(String.format("%s_interface", interfaceName));
                    // Only the exact text "Disabled" turns an interface off; any other value,
                    // including "disabled", yields "true", and a missing per-interface field makes
                    // equals throw, which ends up as SerializeException.
                    wsForm.addValue(String.format("%s_interface", interfaceName), interfaceEnabled.equals("Disabled") ? "false" : "true");
                }
            }

            return wsForm;
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Shared by both webservice parsers: it reads from an already-built parser instead of the
     * entity, so the caller's parser is reused and the body is wrapped only once.
     */
    private ConfigurationForm parseWebservice(HttpFormParser formParser) throws SerializeException {
        try {
            ConfigurationForm wsForm = new ConfigurationForm("ws-form");
            // Port switches use the case-sensitive helper, so "activated" or "HTTPS" enable a port
            // while "https" does not.
            wsForm.setValue("httpPortEnabled", String.valueOf(getBooleanFromWebserviceSelect(formParser.getValue("portHttp"))));
            wsForm.setValue("httpsPortEnabled", String.valueOf(getBooleanFromWebserviceSelect(formParser.getValue("portHttps"))));
            wsForm.setValue("defaultServicePortSSL", getWebserviceStateFromSelect(formParser.getValue("serviceDefault")));

            return wsForm;
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Returns the base webservice form alone, without the Jersey state or interface flags that the
     * appliance variant adds.
     */
    public ConfigurationForm parseWebserviceConfiguration(HttpEntity body) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);

            return parseWebservice(formParser);
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Compares in lower case, so "HTTP", "Https" and "Deactivated" all match; the result is the
     * enum constant's name as a string, and null or any other value returns null.
     */
    private String getWebserviceStateFromSelect(String value) {
        if (value != null) {
            if (value.toLowerCase().equals("http")) {
                return WebserviceConfiguration.WebserviceState.ENABLED_NORMAL.name();
            } else if (value.toLowerCase().equals("https")) {
                return WebserviceConfiguration.WebserviceState.ENABLED_SSL.name();
            } else if (value.toLowerCase().equals("deactivated")) {
                return WebserviceConfiguration.WebserviceState.DISABLED.name();
            }
        }

        return null;
    }

    private boolean getBooleanFromWebserviceSelect(String value) {
        // Case-sensitive, unlike the state mapping above: only "activated" or exactly "HTTPS" give
        // true, and null gives false.
        return value != null && (value.equals("activated") || value.equals("HTTPS"));
    }

    /**
     * Builds the trust store form with the autoConfig flag and whether the default trust store is
     * selected, both as "true"/"false".
     */
    public ConfigurationForm parseTrustStoreConfiguration(HttpEntity body, boolean autoConfig) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);

            ConfigurationForm trustStoreForm = new ConfigurationForm("truststore-form");
            trustStoreForm.addValue("autoConfig", Boolean.toString(autoConfig));
            trustStoreForm.addValue("useDefaultTrustStore", Boolean.toString(formParser.getBooleanValue("useDefaultTrustStore")));

            return trustStoreForm;
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    public ConfigurationForm parseServiceLevelConfiguration(HttpEntity body) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);

            ConfigurationForm serviceLevelForm = new ConfigurationForm("service-level-form");

            // Only the exact labels "Level 1" and "Level 2" map to 1 and 2; any other text, such
            // as "Level 3" or "", falls back to 3, while a missing field makes equals throw and
            // surfaces as SerializeException.
            String level = formParser.getValue("serviceLevel");
            int serviceLevel = 3;
            if (level.equals("Level 1")) {
                serviceLevel = 1;
            } else if (level.equals("Level 2")) {
                serviceLevel = 2;
            }
            serviceLevelForm.setValue("serviceLevel", String.valueOf(serviceLevel));

            return serviceLevelForm;
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Builds the communication daemon form: four switches become "true"/"false", and the address
     * and port are copied as submitted, with no port range check.
     */
    public ConfigurationForm parseCommunicationDaemonConfigurationForm(HttpEntity body) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);

            ConfigurationForm communicationDaemonSettingsForm = new ConfigurationForm("comm-daemon-form");
            communicationDaemonSettingsForm.setValue("thinMode", String.valueOf(formParser.getBooleanValue("thinMode")));
            communicationDaemonSettingsForm.setValue("outboundMode", String.valueOf(formParser.getBooleanValue("outboundMode")));
            communicationDaemonSettingsForm.setValue("apc-address", formParser.getValue("apc-address"));
            communicationDaemonSettingsForm.setValue("apc-port", formParser.getValue("apc-port"));
            communicationDaemonSettingsForm.setValue("tlsEnabled", String.valueOf(formParser.getBooleanValue("tlsEnabled")));
            communicationDaemonSettingsForm.setValue("tlsStrictVerificationEnabled", String.valueOf(formParser.getBooleanValue("tlsStrictVerificationEnabled")));

            return communicationDaemonSettingsForm;
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }
}

/*
 * Turns submitted admin-page form bodies into ConfigurationForm objects, one public method per
 * settings page. Each method wraps the HttpEntity in a new HttpFormParser, creates a
 * ConfigurationForm with a fixed form name, and copies the fields that page needs. Boolean fields
 * are read with getBooleanValue and stored as text, and most methods also store the caller's
 * autoConfig flag. Any exception raised while reading or copying is rethrown as
 * SerializeException, so callers handle a single checked type. The class keeps no per-call state,
 * so the methods can be called in any order; both webservice entry points build their form through
 * one private helper.
 */
package at.draverel.esl.admin;

import at.draverel.esl.admin.platform.config.WebserviceConfiguration;
import at.draverel.toolkit.http.HttpFormParser;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.base.Splitter;

import java.util.Map;

import org.apache.http.HttpEntity;

public class ConfigurationHtmlFormParser {

    static ESLLogger logger = ESLLogger.getLogger(ConfigurationHtmlFormParser.class);

    /**
     * Builds the wireless form from the single wirelessChannel field, stored exactly as submitted,
     * including null when the field is absent.
     */
    public ConfigurationForm parseTransmissionConfigurationForm(HttpEntity body, boolean autoConfig) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);
            ConfigurationForm transmissionForm = new ConfigurationForm("wireless-form");
            transmissionForm.setValue("wirelessChannel", formParser.getValue("wirelessChannel"));
            // autoConfig comes from the caller, not from the body, so a client cannot set it by
            // posting an autoConfig field.
            transmissionForm.setValue("autoConfig", Boolean.toString(autoConfig));
            return transmissionForm;
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    public ConfigurationForm parseNetworkInfoConfigurationForm(HttpEntity body, boolean autoConfig) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);
            ConfigurationForm networkForm = new ConfigurationForm("network-form");
            networkForm.setValue("hostname", formParser.getValue("hostname"));
            // dhcp is read through the boolean accessor, so the form holds its text form ("true"
            // or "false") rather than whatever the browser posted.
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
     * Builds the multi-adapter network form in four passes: bridge settings, per-adapter settings
     * keyed by adapter name, a raw copy of every submitted field, then DNS and gateway. Unlike the
     * single-network form it uses addValue throughout. Each pass depends on keys written by the
     * earlier ones.
     */
    public ConfigurationForm parseMultiNetworkInfoConfigurationForm(HttpEntity body, boolean autoConfig) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);
            ConfigurationForm networkForm = new ConfigurationForm("multi-network-form");

            String networkMode = formParser.getValue("networkMode");
            // A missing networkMode counts as bridged. Any other value must equal "Bridged"
            // exactly, case included, so "Routed" or "bridged" both give false.
            boolean bridgeEnabled = networkMode == null || networkMode.equals("Bridged");
            boolean bridgeDhcp = formParser.getBooleanValue("dhcp");

            networkForm.addValue("bridgedEnabled", String.valueOf(bridgeEnabled));
            networkForm.addValue("bridgedDhcp", String.valueOf(bridgeDhcp));

            String bridgeAddress = formParser.getValue("address");
            String bridgeNetmask = formParser.getValue("netmask");

            // Absent bridge address or netmask is stored as an empty string, so these keys never
            // carry null into the form.
            networkForm.addValue("bridgedAddress", bridgeAddress != null ? bridgeAddress : "");
            networkForm.addValue("bridgedNetmask", bridgeNetmask != null ? bridgeNetmask : "");

            networkForm.addValue("hostname", formParser.getValue("hostname"));
            networkForm.addValue("adapternames", formParser.getValue("adapternames"));

            // adapternames is mandatory. Guava's split rejects null with an exception that the
            // catch turns into SerializeException. Names are not trimmed and empty pieces are
            // kept, so "eth0,,wlan0" yields a nameless adapter with keys like "_dhcp".
            Iterable<String> adapters = Splitter.on(",").split(formParser.getValue("adapternames"));
            int index = 0;
            for (String adapterName : adapters) {
                // Per-adapter keys are built as name plus suffix. For adapter eth0 the code reads
                // eth0_dhcp, eth0_address and eth0_netmask from the body.
                boolean dhcp = formParser.getBooleanValue(String.format("%s_dhcp", adapterName));
                networkForm.addValue(String.format("%s_dhcp", adapterName), String.valueOf(dhcp));

                String address = formParser.getValue(String.format("%s_address", adapterName));
                String netmask = formParser.getValue(String.format("%s_netmask", adapterName));

                networkForm.addValue(String.format("%s_address", adapterName), address != null ? address : "");
                networkForm.addValue(String.format("%s_netmask", adapterName), netmask != null ? netmask : "");

                // The index records list position. For "eth0,wlan0", eth0_index is 0 and
                // wlan0_index is 1.
                networkForm.addValue(String.format("%s_index", adapterName), String.valueOf(index));
                index++;
            }

            // Every submitted field is added again under its own name with its raw value. This
            // includes keys already added above, such as hostname or eth0_address. Which entry
            // wins for a repeated key is decided by ConfigurationForm.addValue.
            for (Map.Entry<String, String> entry : formParser.getContent().entrySet()) {
                networkForm.addValue(entry.getKey(), entry.getValue());
            }

            // DNS servers and gateway are added after the raw copy, with null replaced by an empty
            // string.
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
     * Copies the time-sync settings and the manual date and time parts as raw strings. No range or
     * format check is done here, so a value like month "13" passes through unchanged.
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
     * Builds the upload-relay form. Port, interval and the credentials are copied as submitted
     * text, with no validation at this stage.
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
     * Broadcast interval and port stay strings; only the enabled flag is normalised through the
     * boolean accessor.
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
     * Socket appender settings and log level are copied unchanged; the level string is not matched
     * against known levels here.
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
     * Takes no autoConfig flag. The body field is named lfEnabled but is stored under the key
     * "enabled".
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
     * Appliance variant: the shared webservice form plus jerseyPortSSL, mapped from the
     * serviceJersey select. An unrecognised select value stores null.
     */
    public ConfigurationForm parseApplianceWebserviceConfiguration(HttpEntity body) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);
            ConfigurationForm wsForm = parseWebservice(formParser);
            wsForm.addValue("jerseyPortSSL", getWebserviceStateFromSelect(formParser.getValue("serviceJersey")));
            return wsForm;
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Takes an already built parser, so each public caller reads its body once and shares it with
     * this helper. Exceptions here are wrapped too; when reached through a public method they end
     * up as SerializeException either way.
     */
    private ConfigurationForm parseWebservice(HttpFormParser formParser) throws SerializeException {
        try {
            ConfigurationForm wsForm = new ConfigurationForm("ws-form");
            // Port flags use exact, case-sensitive matching, unlike the state mapping. "activated"
            // or "HTTPS" enable a port, while "https" or "Activated" leave it disabled.
            wsForm.setValue("httpPortEnabled", String.valueOf(getBooleanFromWebserviceSelect(formParser.getValue("portHttp"))));
            wsForm.setValue("httpsPortEnabled", String.valueOf(getBooleanFromWebserviceSelect(formParser.getValue("portHttps"))));
            // defaultServicePortSSL holds a WebserviceState name, or null when serviceDefault is
            // missing or unrecognised.
            wsForm.setValue("defaultServicePortSSL", getWebserviceStateFromSelect(formParser.getValue("serviceDefault")));
            return wsForm;
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }


    public ConfigurationForm parseWebserviceConfiguration(HttpEntity body) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);
            return parseWebservice(formParser);
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Matches select text without regard to case and returns the enum constant's name, so it can
     * be stored as a string. "HTTP" gives ENABLED_NORMAL, "Https" gives ENABLED_SSL and
     * "DEACTIVATED" gives DISABLED. Null or any other text returns null and never throws.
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
        // Null-safe. Only the two exact strings count as true, and everything else, including
        // null, is false.
        return value != null && (value.equals("activated") || value.equals("HTTPS"));
    }

    /**
     * The remote-support form holds only the enabled flag, read through the boolean accessor.
     */
    public ConfigurationForm parseRemoteSupportConfiguration(HttpEntity body) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);
            ConfigurationForm supportForm = new ConfigurationForm("support-form");
            supportForm.setValue("enabled", String.valueOf(formParser.getBooleanValue("enabled")));
            return supportForm;
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Records the autoConfig flag before the trust-store choice. A missing useDefaultTrustStore
     * field is read through the boolean accessor like the other flags.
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
            String level = formParser.getValue("serviceLevel");
            // any other selection maps to level 3
            int serviceLevel = 3;
            // A missing serviceLevel field gives null, and calling equals on it throws. The catch
            // rethrows that as SerializeException, so no level is stored. Matching is exact:
            // "Level 2" gives 2, but "level 2" falls through to 3.
            if (level.equals("Level 1")) {
                serviceLevel = 1;
            } else if (level.equals("Level 2")) {
                serviceLevel = 2;
            }
            // The level is stored as a decimal string, for example "1".
            serviceLevelForm.setValue("serviceLevel", String.valueOf(serviceLevel));
            return serviceLevelForm;
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }
}

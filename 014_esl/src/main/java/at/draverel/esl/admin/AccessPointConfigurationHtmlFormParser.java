/*
 * Turns an HTML form submission for one access-point settings page into a ConfigurationForm of
 * string values. Each of the six public methods wraps the request entity in a new HttpFormParser
 * and creates a form with its own id, such as "wireless-form" or "network-form". It then copies
 * the expected fields across under the same names and adds an autoConfig entry taken from the
 * method argument, not from the request. Flag fields go through getBooleanValue and are stored as
 * "true" or "false"; all other values are stored as the parser returns them, with no validation or
 * conversion. Any exception is rethrown as SerializeException.
 */
package at.draverel.esl.admin;

import at.draverel.toolkit.http.HttpFormParser;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import org.apache.http.HttpEntity;

public class AccessPointConfigurationHtmlFormParser {

    static ESLLogger logger = ESLLogger.getLogger(AccessPointConfigurationHtmlFormParser.class);

    /**
     * The wireless page carries only the channel; an autoConfig of true is stored as the string
     * "true".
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

    public ConfigurationForm parseNetworkInfoConfigurationForm(HttpEntity body, boolean autoConfig) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);
            ConfigurationForm networkForm = new ConfigurationForm("network-form");

            networkForm.setValue("hostname", formParser.getValue("hostname"));
            // dhcp is normalised to "true" or "false" through String.valueOf, while the address
            // fields below stay raw text whether or not DHCP is on.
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

    public ConfigurationForm parseDateTimeForm(HttpEntity body, boolean autoConfig) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);
            ConfigurationForm dateTimeForm = new ConfigurationForm("datetime-form");

            // Only enabled is normalised to a boolean string. The other time fields are copied as
            // submitted, so a day of "31" with a month of "2" passes through unchanged and must be
            // checked by whoever consumes the form.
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

            // fixedDateTime is stored as a separate raw value next to the individual day, month,
            // year, hours and minutes fields; this method does not relate them.
            dateTimeForm.setValue("fixedDateTime", formParser.getValue("fixedDateTime"));

            return dateTimeForm;
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    public ConfigurationForm parseMSPConfigurationForm(HttpEntity body, boolean autoConfig) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);
            ConfigurationForm mspForm = new ConfigurationForm("msp-form");
            mspForm.setValue("enabled", String.valueOf(formParser.getBooleanValue("enabled")));
            mspForm.setValue("relayHostname", formParser.getValue("relayHostname"));
            // port and uploadInterval stay strings, so a non-numeric entry is not rejected here
            // and does not cause a SerializeException from this method.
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

    public ConfigurationForm parseBroadcastConfigurationForm(HttpEntity body, boolean autoConfig) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);
            ConfigurationForm broadcastForm = new ConfigurationForm("broadcast-form");

            // This follows the same pattern as the other pages: one flag normalised to a boolean,
            // then interval and port copied as raw strings.
            broadcastForm.setValue("enabled", String.valueOf(formParser.getBooleanValue("enabled")));
            broadcastForm.setValue("broadcastIntervalInMinutes", formParser.getValue("broadcastIntervalInMinutes"));
            broadcastForm.setValue("broadcastPort", formParser.getValue("broadcastPort"));
            broadcastForm.setValue("autoConfig", Boolean.toString(autoConfig));

            return broadcastForm;
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    public ConfigurationForm parseLoggingConfigurationForm(HttpEntity body, boolean autoConfig) throws SerializeException {
        try {
            HttpFormParser formParser = new HttpFormParser(body);
            ConfigurationForm loggingForm = new ConfigurationForm("logging-form");

            // socketAppenderEnabled is the only normalised field. Port, remote address and log
            // level are passed on as text, so an unknown level name is not caught here.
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

}

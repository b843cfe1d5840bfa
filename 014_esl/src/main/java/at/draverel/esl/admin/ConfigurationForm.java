/*
 * Holds the fields of one settings form as a map from field name to string value, plus a list of
 * messages per field, and converts between those strings, configuration objects and an XML
 * document. Each constructor calls one init method that fixes the key set of both maps with empty
 * values and empty message lists, and the typed constructors then copy a configuration object's
 * properties in as strings. setValue and addMessage only touch keys the init method registered,
 * toXML renders every key with its value and first message, and the to...Configuration methods
 * parse the strings back, falling back to fixed defaults where a number cannot be parsed. The two
 * maps must keep the same key set, since toXML looks up a message list for every value key.
 */
package at.draverel.esl.admin;

import at.draverel.esl.core.ESLSystemDefaults;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.msp.MSPConfiguration;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.XMLToolkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class stores configuration objects as flat strings and can render them as XML. Messages are kept per
 * property in a list, so more than one message for a property can exist.
 * <p/>
 * The class has support for every configuration object on the system. One note about configuration updates:
 * If some numeric property cannot be parsed, it is set to a default value.
 */
public class ConfigurationForm {
    /**
     * These names select the init method in the name-based constructor and also become the root
     * element name in toXML.
     */
    public static final String WIRELESS_FORM = "wireless-form";
    public static final String NETWORK_FORM = "network-form";
    public static final String DATETIME_FORM = "datetime-form";
    public static final String MSP_FORM = "msp-form";
    public static final String AUTOCONFIG_FORM = "autoConfig-form";
    public static final String BROADCAST_FORM = "broadcast-form";
    public static final String LOGGING_FORM = "logging-form";
    public static final String SERIAL_FORM = "serial-form";

    /**
     * Used only to create a new empty DOM document for each toXML call.
     */
    private final XMLToolkit xmlToolkit = new XMLToolkit();
    private final String formName;
    /**
     * Field name to current string value; replaced wholesale by the init method, and the key set
     * it registers is the only one setValue accepts.
     */
    private Map<String, String> values;
    /**
     * Field name to messages for that field, with the same keys as values; only the first message
     * of each list reaches the XML.
     */
    private Map<String, List<String>> messages;

    /**
     * The init method runs first and formName is assigned afterwards, so an unsupported name
     * throws InitializationException before the final field is set; a null name throws
     * NullPointerException on the first equals call.
     */
    public ConfigurationForm(String formName) throws InitializationException {
        if (formName.equals(WIRELESS_FORM)) {
            initWirelessForm();
        } else if (formName.equals(NETWORK_FORM)) {
            initNetworkForm();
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
        } else {
            throw new InitializationException("Form type not supported");
        }
        this.formName = formName;
    }

    /**
     * Fills the MSP form from an existing configuration; the port and upload interval become
     * decimal strings that toMSPConfiguration parses back.
     */
    public ConfigurationForm(MSPConfiguration mspConfiguration, boolean autoConfig) throws InitializationException {
        this.formName = MSP_FORM;
        initMSPForm();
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
     * Stores the dhcp flag as "true" or "false", which toNetworkConfiguration reads back to choose
     * between the hostname-only and the static-address configuration.
     */
    public ConfigurationForm(NetworkConfiguration networkInfo, boolean autoConfig) throws InitializationException {
        this.formName = NETWORK_FORM;
        initNetworkForm();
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
     * Fills only the time sync and time zone fields; the day, month, year, hours, minutes and
     * fixedDateTime keys stay empty until toXML(DateTimeConfiguration) writes them through
     * updateDateTime.
     */
    public ConfigurationForm(TimesyncConfiguration timesyncConfiguration, TimeZoneConfiguration timeZoneConfiguration, boolean autoConfig) throws InitializationException {
        this.formName = DATETIME_FORM;
        initTimesyncForm();
        values.put("updateInterval", String.valueOf(timesyncConfiguration.getUpdateInterval()));
        values.put("timeServer", timesyncConfiguration.getTimeServer());
        values.put("enabled", String.valueOf(timesyncConfiguration.isEnabled()));
        values.put("autoConfig", String.valueOf(autoConfig));
        values.put("timeZone", timeZoneConfiguration.getTimeZoneString());
    }

    /**
     * Only the channel id is kept, or an empty string when no channel is set, which
     * toWirelessConfiguration reads as "no channel".
     */
    public ConfigurationForm(WirelessConfiguration transmissionConfiguration, boolean autoConfig) throws InitializationException {
        this.formName = WIRELESS_FORM;
        initWirelessForm();
        values.put("autoConfig", String.valueOf(autoConfig));
        values.put("wirelessChannel", transmissionConfiguration.getChannel() != null ? Integer.toString(transmissionConfiguration.getChannel().getChannelId()) : "");
    }

    public ConfigurationForm(boolean autoConfig) throws InitializationException {
        this.formName = AUTOCONFIG_FORM;
        initAutoConfigForm();
        values.put("autoConfig", String.valueOf(autoConfig));
    }

    public ConfigurationForm(BroadcastConfiguration broadcastConfiguration, boolean autoConfig) throws InitializationException {
        this.formName = BROADCAST_FORM;
        initBroadcastForm();
        values.put("enabled", String.valueOf(broadcastConfiguration.isBroadcastEnabled()));
        values.put("broadcastPort", String.valueOf(broadcastConfiguration.getBroadcastPort()));
        values.put("broadcastIntervalInMinutes", String.valueOf(broadcastConfiguration.getTimeIntervalInMinutes()));
        values.put("autoConfig", String.valueOf(autoConfig));
    }

    /**
     * The log level is stored by its toString value, the same text toXML lists as log level ids
     * and LogLevel.parseString reads back in toLoggingConfiguration.
     */
    public ConfigurationForm(LoggingConfiguration loggingConfiguration, boolean autoConfig) throws InitializationException {
        this.formName = LOGGING_FORM;
        initLoggingForm();
        values.put("socketAppenderEnabled", String.valueOf(loggingConfiguration.isSocketAppenderEnabled()));
        values.put("socketPort", String.valueOf(loggingConfiguration.getSocketAppenderPort()));
        values.put("logLevel", loggingConfiguration.getLogLevel().toString());
        values.put("socketRemoteAddress", loggingConfiguration.getSocketRemoteAddress());
        values.put("autoConfig", String.valueOf(autoConfig));
    }

    /**
     * The serial form registers no autoConfig key, so setValue("autoConfig", …) is ignored for it
     * and toAutoConfigConfiguration always returns false.
     */
    private void initSerialForm() {
        values = new HashMap<String, String>();
        values.put("wiSpyEnabled", "");
        values.put("startFrequency", "");
        values.put("endFrequency", "");
        values.put("numberOfSweeps", "");
        values.put("channelFilterBandwidth", "");
        messages = new HashMap<String, List<String>>();
        messages.put("wiSpyEnabled", new ArrayList<String>());
        messages.put("startFrequency", new ArrayList<String>());
        messages.put("endFrequency", new ArrayList<String>());
        messages.put("numberOfSweeps", new ArrayList<String>());
        messages.put("channelFilterBandwidth", new ArrayList<String>());
    }

    private void initLoggingForm() {
        values = new HashMap<String, String>();
        values.put("socketAppenderEnabled", "");
        values.put("socketPort", "");
        values.put("logLevel", "");
        values.put("socketRemoteAddress", "");
        values.put("autoConfig", "");
        messages = new HashMap<String, List<String>>();
        messages.put("socketAppenderEnabled", new ArrayList<String>());
        messages.put("socketPort", new ArrayList<String>());
        messages.put("logLevel", new ArrayList<String>());
        messages.put("socketRemoteAddress", new ArrayList<String>());
        messages.put("autoConfig", new ArrayList<String>());
    }

    private void initNetworkForm() {
        values = new HashMap<String, String>();
        values.put("hostname", "");
        values.put("dhcp", "");
        values.put("address", "");
        values.put("gateway", "");
        values.put("nameserver1", "");
        values.put("nameserver2", "");
        values.put("netmask", "");
        values.put("autoConfig", "");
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

    private void initMSPForm() {
        values = new HashMap<String, String>();
        values.put("relayHostname", "");
        values.put("port", "");
        values.put("username", "");
        values.put("password", "");
        values.put("path", "");
        values.put("enabled", "");
        values.put("uploadInterval", "");
        values.put("autoConfig", "");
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

    /**
     * Besides the time sync fields, registers the date and time keys so that updateDateTime and
     * toDateTimeConfiguration have matching entries in both maps.
     */
    private void initTimesyncForm() {
        values = new HashMap<String, String>();
        values.put("updateInterval", "");
        values.put("timeServer", "");
        values.put("enabled", "");
        values.put("autoConfig", "");
        values.put("timeZone", "");
        values.put("day", "");
        values.put("month", "");
        values.put("year", "");
        values.put("hours", "");
        values.put("minutes", "");
        values.put("fixedDateTime", "");
        messages = new HashMap<String, List<String>>();
        messages.put("updateInterval", new ArrayList<String>());
        messages.put("timeServer", new ArrayList<String>());
        messages.put("enabled", new ArrayList<String>());
        messages.put("autoConfig", new ArrayList<String>());
        messages.put("timeZone", new ArrayList<String>());
        messages.put("day", new ArrayList<String>());
        messages.put("month", new ArrayList<String>());
        messages.put("year", new ArrayList<String>());
        messages.put("hours", new ArrayList<String>());
        messages.put("minutes", new ArrayList<String>());
        messages.put("fixedDateTime", new ArrayList<String>());
    }

    /**
     * Writes the current date and time parts as plain numbers after calling fixDateTime on the
     * configuration; these keys have message lists only on the datetime form, so it is meant for
     * that form alone, because toXML needs a message list for every value key.
     */
    private void updateDateTime(DateTimeConfiguration dateTimeConfiguration) {
        dateTimeConfiguration.fixDateTime();
        DateTime dateTime = dateTimeConfiguration.getDateTime();
        values.put("day", String.valueOf(dateTime.getDayOfMonth()));
        values.put("month", String.valueOf(dateTime.getMonthOfYear()));
        values.put("year", String.valueOf(dateTime.getYear()));
        values.put("hours", String.valueOf(dateTime.getHourOfDay()));
        values.put("minutes", String.valueOf(dateTime.getMinuteOfHour()));
        values.put("fixedDateTime", dateTimeConfiguration.getFixedDateTimeString());
    }

    private void initWirelessForm() {
        values = new HashMap<String, String>();
        values.put("wirelessChannel", "");
        values.put("autoConfig", "");
        messages = new HashMap<String, List<String>>();
        messages.put("wirelessChannel", new ArrayList<String>());
        messages.put("autoConfig", new ArrayList<String>());
    }

    private void initAutoConfigForm() {
        values = new HashMap<String, String>();
        values.put("autoConfig", "");
        messages = new HashMap<String, List<String>>();
        messages.put("autoConfig", new ArrayList<String>());
    }

    private void initBroadcastForm() {
        values = new HashMap<String, String>();
        values.put("enabled", "");
        values.put("broadcastPort", "");
        values.put("broadcastIntervalInMinutes", "");
        values.put("autoConfig", "");
        messages = new HashMap<String, List<String>>();
        messages.put("enabled", new ArrayList<String>());
        messages.put("broadcastPort", new ArrayList<String>());
        messages.put("broadcastIntervalInMinutes", new ArrayList<String>());
        messages.put("autoConfig", new ArrayList<String>());
    }

    /**
     * Returns the name given at construction, which is also the root element name in toXML.
     */
    public String getFormName() {
        return formName;
    }

    /**
     * Unknown keys are dropped silently, which keeps the key set of values equal to that of
     * messages.
     */
    public void setValue(String key, String value) {
        if (values.containsKey(key)) {
            values.put(key, value);
        }
    }

    /**
     * Returns an empty string for a missing key or a stored null, so callers that parse the result
     * never receive null.
     */
    public String getValue(String key) {
        String value = values.get(key);
        return value != null ? value : "";
    }

    /**
     * Ignores keys the form does not have and messages already present for that key, so adding the
     * same message twice leaves one entry.
     */
    public void addMessage(String key, String message) {
        if (messages.containsKey(key) && !messages.get(key).contains(message)) {
            messages.get(key).add(message);
        }
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller show up in this form.
     */
    public Map<String, List<String>> getMessages() {
        return messages;
    }

    /**
     * Empties each list but keeps every key, which toXML needs when it looks up a list for each
     * value.
     */
    public void clearMessages() {
        for (String fieldName : messages.keySet()) {
            messages.get(fieldName).clear();
        }
    }

    /**
     * Refreshes the date fields first, then builds the base document and appends one timeZone
     * element per available Java time zone id to the root; the base toXML must have attached the
     * root, or getDocumentElement would return null.
     */
    public Document toXML(DateTimeConfiguration dateTimeConfiguration) {
        updateDateTime(dateTimeConfiguration);
        Document document = toXML();
        Element timeZonesElement = document.createElement("timeZones");
        String[] timeZones = TimeZone.getAvailableIDs();
        for (String timeZoneId : timeZones) {
            TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
            Element timeZoneElement = document.createElement("timeZone");
            timeZoneElement.setAttribute("value", TimeZoneConfiguration.toTimeZoneString(timeZone));
            timeZoneElement.setAttribute("offset", TimeZoneConfiguration.toOffsetString(timeZone));
            // getRawOffset is in milliseconds without daylight saving, so a zone one hour ahead of
            // UTC gives "3600000".
            timeZoneElement.setAttribute("rawOffset", String.valueOf(timeZone.getRawOffset()));
            timeZonesElement.appendChild(timeZoneElement);
        }
        document.getDocumentElement().appendChild(timeZonesElement);
        return document;
    }

    /**
     * Builds a fresh document each call: the root is named after formName, the wireless and
     * logging forms first get a list of the choices for their selection field, and then every
     * value key becomes a child element.
     */
    public Document toXML() {
        Document document = xmlToolkit.newDocument();
        Element root = document.createElement(formName);
        if (WIRELESS_FORM.equals(formName)) {
            Element channelsElement = document.createElement("channels");
            for (WirelessChannel channel : WirelessChannel.values()) {
                Element channelElement = document.createElement("channel");
                channelElement.setAttribute("id", String.valueOf(channel.getChannelId()));
                channelElement.setAttribute("caption", String.valueOf(channel.getChannelId()));
                // "%.0f" rounds the peak frequency to a whole number, so 2405.5 would be written
                // as "2406".
                channelElement.setAttribute("frequency", String.format("%.0f", channel.getPeakFrequency()));
                channelsElement.appendChild(channelElement);
            }
            root.appendChild(channelsElement);
        } else if (LOGGING_FORM.equals(formName)) {
            Element logLevelsElement = document.createElement("logLevels");
            for (LogLevel logLevel : LogLevel.values()) {
                Element logLevelElement = document.createElement("logLevel");
                logLevelElement.setAttribute("id", String.valueOf(logLevel.toString()));
                logLevelElement.setAttribute("caption", String.valueOf(logLevel.toString()));
                logLevelsElement.appendChild(logLevelElement);
            }
            root.appendChild(logLevelsElement);
        }
        // HashMap iteration order decides the order of the child elements, which is not the order
        // the keys were registered in.
        for (String key : values.keySet()) {
            Element element = document.createElement(key);
            element.setAttribute("value", values.get(key));
            // Every value key must have a message list here; only the first message is written, as
            // a message attribute.
            if (messages.get(key).size() > 0) {
                element.setAttribute("message", messages.get(key).get(0));
            }
            root.appendChild(element);
        }
        // The root is attached only after all children are built, and the overload that takes a
        // DateTimeConfiguration relies on it being attached when this returns.
        document.appendChild(root);
        return document;
    }

    /**
     * Boolean.valueOf is true only for "true", ignoring case, so an empty or unknown dhcp value
     * gives the static-address configuration built from the address, netmask, gateway and name
     * server fields.
     */
    public NetworkConfiguration toNetworkConfiguration() {
        String hostName = getValue("hostname");
        boolean dhcp = Boolean.valueOf(getValue("dhcp"));
        if (dhcp) {
            return new NetworkConfiguration(hostName);
        } else {
            return new NetworkConfiguration(hostName, getValue("address"), getValue("netmask"), getValue("gateway"), getValue("nameserver1"), getValue("nameserver2"));
        }
    }

    /**
     * An unparsable port, for example "" or "abc", falls back to 21, and an unparsable upload
     * interval falls back to 15; the other strings are passed on as they are, empty when unset.
     */
    public MSPConfiguration toMSPConfiguration() {
        boolean enabled = Boolean.valueOf(getValue("enabled"));
        String hostName = getValue("relayHostname");
        String username = getValue("username");
        String password = getValue("password");
        String path = getValue("path");
        int port = 0;
        try {
            port = Integer.parseInt(getValue("port"));
        } catch (NumberFormatException exc) {
            port = 21;
        }
        int uploadInterval = 0;
        try {
            uploadInterval = Integer.parseInt(getValue("uploadInterval"));
        } catch (NumberFormatException exc) {
            uploadInterval = 15;
        }
        return new MSPConfiguration(hostName, port, username, password, path, uploadInterval, enabled);
    }

    /**
     * An unparsable update interval falls back to 60.
     */
    public TimesyncConfiguration toTimesyncConfiguration() {
        boolean enabled = Boolean.valueOf(getValue("enabled"));
        String timeServer = getValue("timeServer");
        int updateInterval = 0;
        try {
            updateInterval = Integer.parseInt(getValue("updateInterval"));
        } catch (NumberFormatException exc) {
            updateInterval = 60;
        }
        return new TimesyncConfiguration(enabled, timeServer, updateInterval);
    }

    /**
     * The time zone string is read as stored; how an empty or unknown string becomes a TimeZone is
     * left to TimeZoneConfiguration.fromString.
     */
    public TimeZoneConfiguration toTimeZoneConfiguration() {
        String timeZoneString = getValue("timeZone");
        TimeZone timeZone = TimeZoneConfiguration.fromString(timeZoneString);
        return new TimeZoneConfiguration(timeZone);
    }

    /**
     * An empty channel string gives a WirelessConfiguration without a channel; a non-numeric
     * string is not caught here, so its NumberFormatException reaches the caller.
     */
    public WirelessConfiguration toWirelessConfiguration() {
        String channelString = getValue("wirelessChannel");
        if (channelString != null && !channelString.isEmpty()) {
            int channelId = Integer.parseInt(channelString);
            return new WirelessConfiguration(WirelessChannel.getFromId(channelId));
        } else {
            return new WirelessConfiguration();
        }
    }

    /**
     * Only the text "true", in any case, yields true; an empty value or a form without an
     * autoConfig key yields false.
     */
    public boolean toAutoConfigConfiguration() {
        return Boolean.valueOf(getValue("autoConfig"));
    }

    /**
     * Each unparsable number falls back to its own default constant; the constructor takes the
     * interval before the port, the reverse of the order they are read in.
     */
    public BroadcastConfiguration toBroadcastConfiguration() {
        boolean enabled = Boolean.valueOf(getValue("enabled"));
        int broadcastPort = 0;
        int broadcastIntervalInMinutes = 0;
        try {
            broadcastPort = Integer.valueOf(getValue("broadcastPort"));
        } catch (NumberFormatException exc) {
            broadcastPort = ESLSystemDefaults.DEFAULT_DISCOVERY_BROADCAST_PORT;
        }
        try {
            broadcastIntervalInMinutes = Integer.valueOf(getValue("broadcastIntervalInMinutes"));
        } catch (NumberFormatException exc) {
            broadcastIntervalInMinutes = BroadcastConfiguration.DEFAULT_DISCOVERY_BROADCAST_INTERVAL_IN_MINUTES;
        }
        return new BroadcastConfiguration(enabled, broadcastIntervalInMinutes, broadcastPort);
    }

    /**
     * An unparsable port becomes -1, and unless the port is above zero and the remote address is
     * non-empty, only the log level is kept and the socket appender flag is dropped; for example
     * port "0" with address "host" gives the level-only configuration.
     */
    public LoggingConfiguration toLoggingConfiguration() {
        boolean socketAppenderEnabled = Boolean.valueOf(getValue("socketAppenderEnabled"));
        String socketRemoteAddress = getValue("socketRemoteAddress");
        LogLevel logLevel = LogLevel.parseString(getValue("logLevel"));

        int socketPort = 0;
        try {
            socketPort = Integer.valueOf(getValue("socketPort"));
        } catch (NumberFormatException exc) {
            socketPort = -1;
        }
        if (socketPort > 0 && socketRemoteAddress != null && !socketRemoteAddress.isEmpty()) {
            return new LoggingConfiguration(logLevel, socketPort, socketRemoteAddress, socketAppenderEnabled);
        } else {
            return new LoggingConfiguration(logLevel);
        }
    }

    /**
     * The five parts are joined into "day.month.year hours:minutes" and parsed with the
     * "dd.MM.yyyy HH:mm" pattern; empty parts give ".. :", which the formatter rejects with
     * IllegalArgumentException.
     */
    public DateTimeConfiguration toDateTimeConfiguration() {
        String day = getValue("day");
        String month = getValue("month");
        String year = getValue("year");
        String hours = getValue("hours");
        String minutes = getValue("minutes");
        try {
            // Any IllegalArgumentException thrown while parsing either the date parts or the
            // fixedDateTime value sends control to the catch block, which returns the default
            // configuration, so invalid input never reaches the caller as an exception.
            DateTime dateTime = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm").parseDateTime(String.format("%s.%s.%s %s:%s", day, month, year, hours, minutes));
            DateTime fixedDateTime = DateTimeConfiguration.parseFixedDateTime(getValue("fixedDateTime"));
            return new DateTimeConfiguration(dateTime, fixedDateTime);
        } catch (IllegalArgumentException exc) {
            //set to default date
            return new DateTimeConfiguration();
        }
    }
}

/*
 * Turns platform network, time-sync and logging configurations into DOM documents for the admin
 * forms, and reads them back from XML elements. Each public toXML builds a new document whose root
 * carries an autoConfig attribute, one error element per entry of the errors map, and one element
 * that holds the configuration's fields as attributes. The protected parse methods read the same
 * attribute names, and toString renders a finished document as text. Parsing logging and time-sync
 * falls back to default configurations on any exception instead of failing.
 */
package at.draverel.esl.admin;

import at.draverel.esl.admin.platform.config.LogLevel;
import at.draverel.esl.admin.platform.config.LoggingConfiguration;
import at.draverel.esl.admin.platform.config.TimesyncConfiguration;
import at.draverel.esl.admin.platform.config.network.NetworkConfiguration;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class PlatformConfigurationXMLSerializer implements XMLSerializer<Object> {

    private static final ESLLogger logger = ESLLogger.getLogger(PlatformConfigurationXMLSerializer.class);
    /**
     * Every method uses this as the factory for new documents. Creating it is the only step in the
     * constructor, which declares InitializationException.
     */
    protected final XMLToolkit xmlToolkit;

    public PlatformConfigurationXMLSerializer() throws InitializationException {
        xmlToolkit = new XMLToolkit();
    }

    /**
     * The root attribute, the error elements and the network element all hang off one new
     * document. Error elements follow the errors map's iteration order, which a HashMap does not
     * fix; a null or empty map adds none.
     */
    public Document toXML(NetworkConfiguration networkInfo, boolean autoConfig, HashMap<String, List<String>> errors) {
        Document document = xmlToolkit.newDocument();
        Element root = document.createElement("network-form");
        root.setAttribute("autoConfig", String.valueOf(autoConfig));
        if (errors != null && errors.size() > 0) {
            for (String error : errors.keySet()) {
                root.appendChild(toXML(error, errors.get(error), document));
            }
        }
        root.appendChild(toXML(networkInfo, document));
        document.appendChild(root);

        return document;
    }

    public Document toXML(TimesyncConfiguration timesyncConfiguration, boolean autoConfig, HashMap<String, List<String>> errors) {
        Document document = xmlToolkit.newDocument();
        Element root = document.createElement("timesync-form");
        if (errors != null && errors.size() > 0) {
            for (String error : errors.keySet()) {
                root.appendChild(toXML(error, errors.get(error), document));
            }
        }
        root.setAttribute("autoConfig", String.valueOf(autoConfig));
        root.appendChild(toXML(timesyncConfiguration, document));
        document.appendChild(root);

        return document;
    }

    public Document toXML(LoggingConfiguration loggingConfiguration, boolean autoConfig, HashMap<String, List<String>> errors) {
        Document document = xmlToolkit.newDocument();
        Element root = document.createElement("logging-form");
        if (errors != null && errors.size() > 0) {
            for (String error : errors.keySet()) {
                root.appendChild(toXML(error, errors.get(error), document));
            }
        }
        root.setAttribute("autoConfig", String.valueOf(autoConfig));
        root.appendChild(toXML(loggingConfiguration, document));
        document.appendChild(root);

        return document;
    }

    /**
     * The static fields are written only when DHCP is off, matching parseNetworkInfoXML, which
     * reads them only in that case; a DHCP configuration round-trips with just hostname and dhcp.
     */
    protected Element toXML(NetworkConfiguration networkConfiguration, Document document) {
        Element networkElement = document.createElement("network");
        networkElement.setAttribute("hostname", networkConfiguration.getHostName());
        networkElement.setAttribute("dhcp", Boolean.toString(networkConfiguration.isDhcp()));
        if (!networkConfiguration.isDhcp()) {
            networkElement.setAttribute("address", networkConfiguration.getAddress());
            networkElement.setAttribute("netmask", networkConfiguration.getNetmask());
            networkElement.setAttribute("gateway", networkConfiguration.getGateway());
            networkElement.setAttribute("nameserver1", networkConfiguration.getNameServer1());
            networkElement.setAttribute("nameserver2", networkConfiguration.getNameServer2());
        }
        return networkElement;
    }

    protected Element toXML(LoggingConfiguration loggingConfiguration, Document document) {
        Element loggingElement = document.createElement("logging");
        loggingElement.setAttribute("socketRemoteAddress", loggingConfiguration.getSocketRemoteAddress());
        // The port is written as decimal int text so parseLoggingConfigurationXML can read it back
        // with Integer.parseInt.
        loggingElement.setAttribute("socketPort", String.valueOf(loggingConfiguration.getSocketAppenderPort()));
        loggingElement.setAttribute("socketAppenderEnabled", Boolean.toString(loggingConfiguration.isSocketAppenderEnabled()));
        loggingElement.setAttribute("logLevel", loggingConfiguration.getLogLevel().toString());
        return loggingElement;
    }

    protected Element toXML(TimesyncConfiguration timesyncConfiguration, Document document) {
        Element timesyncElement = document.createElement("timesync");
        timesyncElement.setAttribute("timeServer", timesyncConfiguration.getTimeServer());
        timesyncElement.setAttribute("enabled", Boolean.toString(timesyncConfiguration.isEnabled()));
        timesyncElement.setAttribute("updateInterval", Integer.toString(timesyncConfiguration.getUpdateInterval()));
        return timesyncElement;
    }

    /**
     * Any parse failure, such as a non-numeric socketPort or a logLevel that names no LogLevel
     * constant (Enum.valueOf throws IllegalArgumentException), is logged at info level. The result
     * is then the no-argument LoggingConfiguration, and every field read so far is discarded.
     */
    protected LoggingConfiguration parseLoggingConfigurationXML(Element loggingElement) throws SerializeException {
        String logLevel = loggingElement.getAttribute("logLevel");
        try {
            String socketRemoteAddress = loggingElement.getAttribute("socketRemoteAddress");
            int socketPort = Integer.parseInt(loggingElement.getAttribute("socketPort"));
            boolean socketAppenderEnabled = Boolean.parseBoolean(loggingElement.getAttribute("socketAppenderEnabled"));

            return new LoggingConfiguration(LogLevel.valueOf(logLevel), socketPort, socketRemoteAddress, socketAppenderEnabled);
        } catch (Exception exc) {
            logger.info("Error parsing logging configuration. Logging set to default.");
            return new LoggingConfiguration();
        }

    }

    protected NetworkConfiguration parseNetworkInfoXML(Element networkElement) throws SerializeException {
        String hostName = networkElement.getAttribute("hostname");
        // A missing dhcp attribute means DHCP, so an element with only a hostname yields the
        // hostname-only configuration. For a static element, DOM getAttribute returns an empty
        // string for any absent attribute, so missing fields arrive as "" rather than null.
        boolean dhcp = true;
        if (networkElement.hasAttribute("dhcp")) {
            dhcp = Boolean.parseBoolean(networkElement.getAttribute("dhcp"));
        }

        if (dhcp) {
            return new NetworkConfiguration(hostName);
        } else {
            String address = networkElement.getAttribute("address");
            String netmask = networkElement.getAttribute("netmask");
            String gateway = networkElement.getAttribute("gateway");
            String nameServer1 = networkElement.getAttribute("nameserver1");
            String nameServer2 = networkElement.getAttribute("nameserver2");

            return new NetworkConfiguration(hostName, address, netmask, gateway, nameServer1, nameServer2);
        }
    }

    protected TimesyncConfiguration parseTimesyncConfigurationXML(Element timesyncElement) throws SerializeException {
        // A missing or non-numeric updateInterval makes Integer.parseInt throw, and the catch
        // returns the no-argument TimesyncConfiguration; enabled and timeServer from the same
        // element are then dropped.
        try {
            boolean enabled = Boolean.parseBoolean(timesyncElement.getAttribute("enabled"));
            String ntpServer = timesyncElement.getAttribute("timeServer");
            int updateInterval = Integer.parseInt(timesyncElement.getAttribute("updateInterval"));
            if (ntpServer != null) {
                return new TimesyncConfiguration(enabled, ntpServer, updateInterval);
            } else {
                return new TimesyncConfiguration();
            }
        } catch (Exception exc) {
            logger.info("Error parsing timesync configuration. Timesync disabled.");
            return new TimesyncConfiguration();
        }
    }

    /**
     * Uses a default JAXP identity Transformer with no output properties set; each call creates a
     * new factory and transformer.
     */
    public String toString(Document document) throws TransformerException {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        DOMSource source = new DOMSource(document);
        transformer.transform(source, result);
        return writer.toString();
    }

    /**
     * Each message becomes a numbered attribute starting at 1, while the message attribute holds
     * the map key. Messages ["a","b"] give cause1="a" and cause2="b"; an empty list yields an
     * error element with only the message attribute.
     */
    protected Element toXML(String error, List<String> messages, Document document) {
        Element errorElement = document.createElement("error");
        errorElement.setAttribute("message", error);
        int causeCount = 0;
        for (String message : messages) {
            causeCount++;
            errorElement.setAttribute("cause" + String.valueOf(causeCount), message);
        }
        return errorElement;
    }
}

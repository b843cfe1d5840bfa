/*
 * Converts access point configuration objects to and from DOM XML. It builds whole-configuration
 * documents, per-section "form" documents and broadcast messages, and parses them back. Every
 * public builder asks the shared XMLToolkit for a fresh Document, lets the private toXML overloads
 * create one child element each inside that same Document, and appends the root last. Parsing
 * reads the "configuration" root and looks up each section by tag name, using a
 * default-constructed object for any section that is absent. The section parsers handle bad input
 * in different ways: logging, MSP, timesync and broadcast fall back to defaults, while wireless
 * and broadcast messages throw SerializeException.
 */
package at.draverel.esl.admin;

import at.draverel.esl.admin.platform.config.LogLevel;
import at.draverel.esl.admin.platform.config.LoggingConfiguration;
import at.draverel.esl.admin.platform.config.SSLConfiguration;
import at.draverel.esl.admin.platform.config.TimesyncConfiguration;
import at.draverel.esl.admin.platform.config.TrustStoreConfiguration;
import at.draverel.esl.admin.platform.config.WebserviceConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.AccessPointConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.AutoConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.BroadcastConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.BroadcastMessage;
import at.draverel.esl.admin.platform.config.accesspoint.WirelessConfiguration;
import at.draverel.esl.admin.platform.config.network.NetworkConfiguration;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.msp.MSPConfiguration;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;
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
import org.w3c.dom.NodeList;

public class AccessPointConfigurationXMLSerializer implements XMLSerializer<Object> {

	/**
	 * Used only by the logging, MSP and timesync parsers, to record at info level that a malformed
	 * section was replaced by its defaults.
	 */
	static ESLLogger logger = ESLLogger.getLogger(AccessPointConfigurationXMLSerializer.class);

	/**
	 * Shared by all public methods: it creates empty Documents and parses input streams down to
	 * their root element.
	 */
	private final XMLToolkit xmlToolkit;

	public AccessPointConfigurationXMLSerializer() throws InitializationException {
		// Any InitializationException from creating the toolkit propagates, so no serializer
		// exists without a working toolkit.
		xmlToolkit = new XMLToolkit();
	}

	/*
	 * AccessPointConfiguration
	 */



	public Document toXML(AccessPointConfiguration accessPointConfiguration) {
		// Writes six sections. SSL, webservice and trust store settings are not written, and
		// parseXML rebuilds those three as new default objects.
		Document document = xmlToolkit.newDocument();
		Element root = document.createElement("configuration");
		// getAutoConfiguration() must be non-null. The flag is written as "true" or "false", which
		// parseXML reads back with Boolean.parseBoolean.
		root.setAttribute("autoConfig",String.valueOf(accessPointConfiguration.getAutoConfiguration().isEnabled()));

		// tags
		root.appendChild(toXML(accessPointConfiguration.getNetworkConfiguration(), document));
		// Children are written in the order network, wireless, msp, timesync, broadcast, logging.
		// parseXML finds them by tag name, so it does not depend on this order.
		root.appendChild(toXML(accessPointConfiguration.getWirelessConfiguration(), document));
		root.appendChild(toXML(accessPointConfiguration.getMSPConfiguration(), document));
		root.appendChild(toXML(accessPointConfiguration.getTimesyncConfiguration(), document));
		root.appendChild(toXML(accessPointConfiguration.getBroadcastConfiguration(), document));
		root.appendChild(toXML(accessPointConfiguration.getLoggingConfiguration(), document));

		document.appendChild(root);
		return document;
	}

	/**
	 * Builds a network form. Each error key becomes an "error" element placed before the network
	 * element.
	 */
	public Document toXML(NetworkConfiguration networkInfo, boolean autoConfig, HashMap<String,List<String>> errors) {
		Document document = xmlToolkit.newDocument();
		Element root = document.createElement("network-form");
		root.setAttribute("autoConfig",String.valueOf(autoConfig));
		// A null or empty map adds no error elements. HashMap iteration order is unspecified, so
		// several errors may appear in any order.
		if(errors != null && errors.size() > 0) {
			for(String error : errors.keySet()) {
				root.appendChild(toXML(error,errors.get(error),document));
			}
		}
		root.appendChild(toXML(networkInfo, document));
		document.appendChild(root);
		return document;
	}

	/**
	 * Builds a wireless form that lists every WirelessChannel, followed by the current settings
	 * when present.
	 */
	public Document toXML(WirelessConfiguration transmissionConfiguration, boolean autoConfig) {
		Document document = xmlToolkit.newDocument();
		Element root = document.createElement("wireless-form");
		root.setAttribute("autoConfig",String.valueOf(autoConfig));
		Element channelsElement = document.createElement("channels");
		for(WirelessChannel channel : WirelessChannel.values()) {
			Element channelElement = document.createElement("channel");
			channelElement.setAttribute("id",String.valueOf(channel.getChannelId()));
			// Caption and id carry the same text, so a channel with id 11 becomes id="11"
			// caption="11".
			channelElement.setAttribute("caption",String.valueOf(channel.getChannelId()));
			channelsElement.appendChild(channelElement);
		}
		root.appendChild(channelsElement);
		// With a null configuration, the form holds only the channel list.
		if(transmissionConfiguration != null) {
			Element transmissionConfigurationElement = toXML(transmissionConfiguration, document);
			root.appendChild(transmissionConfigurationElement);
		}
		document.appendChild(root);
		return document;
	}

	/**
	 * Builds an MSP form following the same pattern as the network form: error elements first,
	 * then the msp element.
	 */
	public Document toXML(MSPConfiguration mspConfiguration, boolean autoConfig, HashMap<String,List<String>> errors) {
		Document document = xmlToolkit.newDocument();
		Element root = document.createElement("msp-form");
		root.setAttribute("autoConfig",String.valueOf(autoConfig));
		if(errors != null && errors.size() > 0) {
			for(String error : errors.keySet()) {
				root.appendChild(toXML(error,errors.get(error),document));
			}
		}
		root.appendChild(toXML(mspConfiguration, document));
		document.appendChild(root);
		return document;
	}

	/**
	 * Unlike the full configuration, this form puts the flag on a nested "configuration" element,
	 * under the same attribute name the full document uses on its root.
	 */
	public Document toXML(boolean autoConfig) {
		Document document = xmlToolkit.newDocument();
		Element root = document.createElement("autoConfig-form");
		Element configurationElement = document.createElement("configuration");
		configurationElement.setAttribute("autoConfig", String.valueOf(autoConfig));
		root.appendChild(configurationElement);
		document.appendChild(root);
		return document;
	}

	/**
	 * Error elements are appended before the autoConfig attribute is set. Attributes do not affect
	 * child order, so the output has the same shape as the other forms.
	 */
	public Document toXML(TimesyncConfiguration timesyncConfiguration, boolean autoConfig, HashMap<String,List<String>> errors) {
		Document document = xmlToolkit.newDocument();
		Element root = document.createElement("timesync-form");
		if(errors != null && errors.size() > 0) {
			for(String error : errors.keySet()) {
				root.appendChild(toXML(error,errors.get(error),document));
			}
		}
		root.setAttribute("autoConfig",String.valueOf(autoConfig));
		root.appendChild(toXML(timesyncConfiguration, document));
		document.appendChild(root);
		return document;
	}

	/**
	 * Builds a logging form with the same layout as the timesync form.
	 */
	public Document toXML(LoggingConfiguration loggingConfiguration, boolean autoConfig, HashMap<String,List<String>> errors) {
		Document document = xmlToolkit.newDocument();
		Element root = document.createElement("logging-form");
		if(errors != null && errors.size() > 0) {
			for(String error : errors.keySet()) {
				root.appendChild(toXML(error,errors.get(error),document));
			}
		}
		root.setAttribute("autoConfig",String.valueOf(autoConfig));
		root.appendChild(toXML(loggingConfiguration, document));
		document.appendChild(root);
		return document;
	}

	/**
	 * The stream must hold a document whose root carries the autoConfig attribute and the section
	 * elements written by toXML(AccessPointConfiguration).
	 */
	public AccessPointConfiguration parseXML(InputStream inputStream) throws SerializeException {
		Element root = xmlToolkit.getDocumentRootFromInputStream(inputStream);

		// get configuration
		boolean autoConfigEnabled = Boolean.parseBoolean(root.getAttribute("autoConfig"));
		AutoConfiguration autoConfiguration = new AutoConfiguration(autoConfigEnabled);

		// get sub elements
		NetworkConfiguration networkConfiguration = null;
		WirelessConfiguration wirelessConfiguration = null;
		MSPConfiguration mspConfiguration = null;
		TimesyncConfiguration timesyncConfiguration = null;
		BroadcastConfiguration broadcastConfiguration = null;
		LoggingConfiguration loggingConfiguration = null;
		// getElementsByTagName searches all descendants, not just direct children, and only the
		// first match of each tag is used.
		NodeList networkNodes = root.getElementsByTagName("network");
		NodeList wirelessNodes = root.getElementsByTagName("wireless");
		NodeList mspNodes = root.getElementsByTagName("msp");
		NodeList timesyncNodes = root.getElementsByTagName("timesync");
		NodeList broadcastNodes = root.getElementsByTagName("broadcast");
		NodeList loggingNodes = root.getElementsByTagName("logging");
		// An absent section falls back to its no-argument constructor, so a root with no children
		// still yields a full configuration.
		if(networkNodes.getLength() > 0) networkConfiguration = parseNetworkInfoXML((Element) networkNodes.item(0));
		else networkConfiguration = new NetworkConfiguration();
		if(wirelessNodes.getLength() > 0) wirelessConfiguration = parseTransmissionConfigurationXML((Element) wirelessNodes.item(0));
		else wirelessConfiguration = new WirelessConfiguration();
		if(mspNodes.getLength() > 0) mspConfiguration = parseMSPConfigurationXML((Element) mspNodes.item(0));
		else mspConfiguration = new MSPConfiguration();
		if(timesyncNodes.getLength() > 0) timesyncConfiguration = parseTimesyncConfigurationXML((Element) timesyncNodes.item(0));
		else timesyncConfiguration = new TimesyncConfiguration();
		if(broadcastNodes.getLength() > 0) broadcastConfiguration = parseBroadcastConfigurationXML((Element) broadcastNodes.item(0));
		else broadcastConfiguration = new BroadcastConfiguration();
		if(loggingNodes.getLength() > 0) loggingConfiguration = parseLoggingConfigurationXML((Element) loggingNodes.item(0));
		else loggingConfiguration = new LoggingConfiguration();
		// The constructor takes wireless before network, which is not the order used in toXML.
		// SSL, webservice and trust store are always fresh defaults.
		return new AccessPointConfiguration(autoConfiguration, wirelessConfiguration,
				networkConfiguration, timesyncConfiguration, mspConfiguration, broadcastConfiguration,
                loggingConfiguration, new SSLConfiguration(), new WebserviceConfiguration(), new TrustStoreConfiguration());
	}

	/**
	 * Reads only the root's serial attribute.
	 */
	public int parseAccessPointSerial(InputStream inputStream) throws SerializeException {
		Element root = xmlToolkit.getDocumentRootFromInputStream(inputStream);
		// A missing or non-numeric serial throws NumberFormatException from Integer.parseInt, not
		// SerializeException.
		return Integer.parseInt(root.getAttribute("serial"));
	}

	/*
	 * NetworkConfiguration
	 * #####################################################################################
	 */

	private Element toXML(NetworkConfiguration networkConfiguration, Document document) {
		Element networkElement = document.createElement("network");
		networkElement.setAttribute("hostname", networkConfiguration.getHostName());
		networkElement.setAttribute("dhcp", Boolean.toString(networkConfiguration.isDhcp()));
		// The static addressing fields are written only when DHCP is off. parseNetworkInfoXML
		// reads them back only in that case.
		if(!networkConfiguration.isDhcp()) {
			networkElement.setAttribute("address", networkConfiguration.getAddress());
			networkElement.setAttribute("netmask",networkConfiguration.getNetmask());
			networkElement.setAttribute("gateway", networkConfiguration.getGateway());
			networkElement.setAttribute("nameserver1", networkConfiguration.getNameServer1());
			networkElement.setAttribute("nameserver2", networkConfiguration.getNameServer2());
		}
		return networkElement;
	}

	/*
	 * LoggingConfiguration
	 * #####################################################################################
	 */

	private Element toXML(LoggingConfiguration loggingConfiguration, Document document) {
		// getSocketRemoteAddress() and getLogLevel() must return non-null values.
		Element loggingElement = document.createElement("logging");
		loggingElement.setAttribute("socketRemoteAddress", loggingConfiguration.getSocketRemoteAddress());
		loggingElement.setAttribute("socketPort",String.valueOf(loggingConfiguration.getSocketAppenderPort()));
		loggingElement.setAttribute("socketAppenderEnabled",Boolean.toString(loggingConfiguration.isSocketAppenderEnabled()));
		// The level's toString() text is read back with LogLevel.valueOf, so it must match a
		// constant name, or the parse falls back to defaults.
		loggingElement.setAttribute("logLevel",loggingConfiguration.getLogLevel().toString());
		return loggingElement;
	}

	/*
	 * TimesyncConfiguration
	 * #####################################################################################
	 */

	private Element toXML(TimesyncConfiguration timesyncConfiguration, Document document) {
		Element timesyncElement = document.createElement("timesync");
		timesyncElement.setAttribute("timeServer", timesyncConfiguration.getTimeServer());
		timesyncElement.setAttribute("enabled", Boolean.toString(timesyncConfiguration.isEnabled()));
		timesyncElement.setAttribute("updateInterval", Integer.toString(timesyncConfiguration.getUpdateInterval()));
		return timesyncElement;
	}

	/**
	 * Never throws despite its signature. A missing socketPort (empty string to parseInt) or an
	 * unknown log level makes it return a default LoggingConfiguration.
	 */
	private LoggingConfiguration parseLoggingConfigurationXML(Element loggingElement) throws SerializeException {
		String logLevel = loggingElement.getAttribute("logLevel");
		try {
			String socketRemoteAddress = loggingElement.getAttribute("socketRemoteAddress");
			int socketPort = Integer.parseInt(loggingElement.getAttribute("socketPort"));
			boolean socketAppenderEnabled = Boolean.parseBoolean(loggingElement.getAttribute("socketAppenderEnabled"));
			return new LoggingConfiguration(LogLevel.valueOf(logLevel), socketPort, socketRemoteAddress, socketAppenderEnabled);
		} catch(Exception exc) {
			logger.info("Error parsing logging configuration. Logging set to default.");
			return new LoggingConfiguration();
		}
	}

	private NetworkConfiguration parseNetworkInfoXML(Element networkElement) throws SerializeException {
		String hostName = networkElement.getAttribute("hostname");
		// DHCP is assumed when the attribute is absent, so an element with only a hostname builds
		// the hostname-only configuration.
		boolean dhcp = true;
		if(networkElement.hasAttribute("dhcp")) dhcp = Boolean.parseBoolean(networkElement.getAttribute("dhcp"));
		if(dhcp) return new NetworkConfiguration(hostName);
		// Missing static fields become empty strings rather than null, because getAttribute
		// returns "" for absent attributes.
		String address = networkElement.getAttribute("address");
		String netmask = networkElement.getAttribute("netmask");
		String gateway = networkElement.getAttribute("gateway");
		String nameServer1 = networkElement.getAttribute("nameserver1");
		String nameServer2 = networkElement.getAttribute("nameserver2");
		return new NetworkConfiguration(hostName, address, netmask, gateway, nameServer1, nameServer2);
	}

	/*
	 * MSPConfiguration
	 * #################################################################################################################
	 */

	private MSPConfiguration parseMSPConfigurationXML(Element mspElement) throws SerializeException {
		// Both numbers are parsed before the presence check. A missing port or uploadInterval
		// therefore ends in the catch block and the defaults, even when the other attributes are
		// present.
		try {
			boolean enabled = Boolean.parseBoolean(mspElement.getAttribute("enabled"));
			String hostName = mspElement.getAttribute("relayHostname");
			int port = Integer.parseInt(mspElement.getAttribute("port"));
			String username = mspElement.getAttribute("username");
			String password = mspElement.getAttribute("password");
			String path = mspElement.getAttribute("path");
			int uploadInterval = Integer.parseInt(mspElement.getAttribute("uploadInterval"));
			// All four text attributes must be present to keep the parsed values. Otherwise
			// defaults are returned, even when enabled="true". toXML(MSPConfiguration) omits null
			// fields, so a configuration with a null host comes back as the default.
			if(mspElement.hasAttribute("relayHostname") && mspElement.hasAttribute("username") && mspElement.hasAttribute("password") && mspElement.hasAttribute("path")) {
				return new MSPConfiguration(hostName, port, username, password, path, uploadInterval, enabled);
			}
			return new MSPConfiguration();
		} catch(Exception exc) {
			logger.info("Error parsing MSP configuration. MSP disabled.");
			return new MSPConfiguration();
		}
	}



	private TimesyncConfiguration parseTimesyncConfigurationXML(Element timesyncElement) throws SerializeException {
		// A missing or non-numeric updateInterval makes parseInt throw, so the section falls back
		// to a default TimesyncConfiguration.
		try {
			boolean enabled = Boolean.parseBoolean(timesyncElement.getAttribute("enabled"));
			String ntpServer = timesyncElement.getAttribute("timeServer");
			int updateInterval = Integer.parseInt(timesyncElement.getAttribute("updateInterval"));
			if(ntpServer != null) {
				return new TimesyncConfiguration(enabled,ntpServer,updateInterval);
			}
			return new TimesyncConfiguration();
		} catch(Exception exc) {
			logger.info("Error parsing timesync configuration. Timesync disabled.");
			return new TimesyncConfiguration();
		}
	}

	/*
	 * WirelessConfiguration
	 * #################################################################################################################
	 */

	private Element toXML(WirelessConfiguration transmissionConfiguration, Document document) {
		Element wirelessElement = document.createElement("wireless");
		// The channel attribute is omitted for a null channel, which
		// parseTransmissionConfigurationXML turns into a default WirelessConfiguration.
		if(transmissionConfiguration.getChannel() != null)
			wirelessElement.setAttribute("channel",Integer.toString(transmissionConfiguration.getChannel().getChannelId()));
		// Window size and output power are written, but the parser reads back only the channel.
		// getRadioOutputPowerLevel() must be non-null.
		wirelessElement.setAttribute("window-size",Integer.toString(transmissionConfiguration.getWindowSize()));
		wirelessElement.setAttribute("output-power",transmissionConfiguration.getRadioOutputPowerLevel().getDescription());
		return wirelessElement;
	}

	/**
	 * Unlike most other sections, a malformed channel is not replaced by defaults. It is wrapped
	 * in SerializeException, which makes parseXML fail as a whole.
	 */
	private WirelessConfiguration parseTransmissionConfigurationXML(Element wirelessElement) throws SerializeException {
		try {
			if(wirelessElement.hasAttribute("channel")) {
				// Both a non-numeric channel and any exception from WirelessChannel.getFromId end
				// in the catch block.
				int channelId = Integer.parseInt(wirelessElement.getAttribute("channel"));
				return new WirelessConfiguration(WirelessChannel.getFromId(channelId));
			}
			return new WirelessConfiguration();
		} catch(Exception exc) {
			throw new SerializeException(exc);
		}
	}

	private Element toXML(MSPConfiguration mspConfiguration, Document document) {
		Element mspElement = document.createElement("msp");
		// Null text fields are left out, while port, enabled and uploadInterval are always
		// written. This matches what parseMSPConfigurationXML needs before it keeps the parsed
		// values.
		if(mspConfiguration.getHost() != null) mspElement.setAttribute("relayHostname",mspConfiguration.getHost());
		if(mspConfiguration.getPassword() != null) mspElement.setAttribute("password",mspConfiguration.getPassword());
        if(mspConfiguration.getPath() != null) mspElement.setAttribute("path",mspConfiguration.getPath());
		if(mspConfiguration.getUsername() != null) mspElement.setAttribute("username",mspConfiguration.getUsername());
		mspElement.setAttribute("port", String.valueOf(mspConfiguration.getPort()));
		mspElement.setAttribute("enabled", String.valueOf(mspConfiguration.isEnabled()));
        mspElement.setAttribute("uploadInterval", String.valueOf(mspConfiguration.getUploadInterval()));
		return mspElement;
	}

	/*
	 * Broadcast
	 * #####################################################################################
	 */

	private BroadcastConfiguration parseBroadcastConfigurationXML(Element broadcastElement) {
		// Read outside the try, so the flag survives bad numbers. For example, enabled="true" with
		// broadcastPort="" yields new BroadcastConfiguration(true).
		boolean broadcastEnabled = Boolean.parseBoolean(broadcastElement.getAttribute("enabled"));
		try {
			// The attribute names match those written by toXML(BroadcastConfiguration), so a
			// serialized broadcast element parses back with all three values.
			int broadcastInterval = Integer.parseInt(broadcastElement.getAttribute("broadcastIntervalInMinutes"));
			int broadcastPort = Integer.parseInt(broadcastElement.getAttribute("broadcastPort"));
			return new BroadcastConfiguration(broadcastEnabled, broadcastInterval, broadcastPort);
		} catch(Exception exc) {
			return new BroadcastConfiguration(broadcastEnabled);
		}
	}

	private Element toXML(BroadcastConfiguration broadcastConfiguration, Document document) {
		Element broadcastElement = document.createElement("broadcast");
		broadcastElement.setAttribute("enabled",String.valueOf(broadcastConfiguration.isBroadcastEnabled()));
		broadcastElement.setAttribute("broadcastPort",String.valueOf(broadcastConfiguration.getBroadcastPort()));
		broadcastElement.setAttribute("broadcastIntervalInMinutes",String.valueOf(broadcastConfiguration.getTimeIntervalInMinutes()));
		return broadcastElement;
	}

	/**
	 * Produces a root-only document with five attributes. parseBroadcastMessageXML reads each one
	 * back.
	 */
	public Document toBroadcastMessageXML(BroadcastMessage broadcastMessage) {
		Document document = xmlToolkit.newDocument();
		Element root = document.createElement("broadcastMessage");
		root.setAttribute("id",Integer.toString(broadcastMessage.getAccessPointId()));
		// getVersion() must be non-null, and its version string must be one Version.fromString
		// accepts when parsed.
		root.setAttribute("version",broadcastMessage.getVersion().getVersionString());
		root.setAttribute("autoConfig", Boolean.toString(broadcastMessage.isAutoConfig()));
		root.setAttribute("ssl",Boolean.toString(broadcastMessage.isSsl()));
		root.setAttribute("port",Integer.toString(broadcastMessage.getPort()));
		document.appendChild(root);
		return document;
	}

	/**
	 * Any missing or malformed attribute, such as an empty id or port, is wrapped in
	 * SerializeException, so a caller never receives a partially built message.
	 */
	public BroadcastMessage parseBroadcastMessageXML(InputStream inputStream) throws SerializeException {
		Element root = xmlToolkit.getDocumentRootFromInputStream(inputStream);
		Version version = Version.UNDEFINED;
		try {
			version = Version.fromString(root.getAttribute("version"));
			int accessPointId = Integer.parseInt(root.getAttribute("id"));
			boolean autoConfig = Boolean.parseBoolean(root.getAttribute("autoConfig"));
			boolean ssl = Boolean.parseBoolean(root.getAttribute("ssl"));
			int port = Integer.parseInt(root.getAttribute("port"));
			return new BroadcastMessage(accessPointId, autoConfig, version, ssl, port);
		} catch(Exception exc) {
			throw new SerializeException(exc);
		}
	}

	/**
	 * Runs an identity transform with a new default JAXP Transformer on each call and no output
	 * properties set. Formatting is therefore left to the platform's defaults.
	 */
	public String toString(Document document) throws TransformerException {
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		DOMSource source = new DOMSource(document);
		transformer.transform(source,result);
		return writer.toString();
	}

	/**
	 * The key becomes the message attribute, and each list entry becomes a numbered cause
	 * attribute counted from 1 in list order. For example, ["empty","too long"] gives
	 * cause1="empty" cause2="too long".
	 */
	private Element toXML(String error, List<String> messages, Document document) {
		Element errorElement = document.createElement("error");
		errorElement.setAttribute("message",error);
		int causeCount = 0;
		// The list must be non-null. An empty list leaves an error element carrying only its
		// message.
		for(String message : messages) {
			causeCount++;
			errorElement.setAttribute("cause" + String.valueOf(causeCount),message);
		}
		return errorElement;
	}

	/**
	 * Produces a root element holding one empty changePassword element.
	 */
	public Document createChangePasswordXML() {
		Document document = xmlToolkit.newDocument();
		Element root = document.createElement("root");
		Element changePasswordElement = document.createElement("changePassword");
		root.appendChild(changePasswordElement);
		document.appendChild(root);
		return document;
	}

}

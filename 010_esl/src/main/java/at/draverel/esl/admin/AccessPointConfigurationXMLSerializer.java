/*
 * Converts access point configuration between DOM documents and configuration objects, and builds
 * smaller documents for web forms, broadcast discovery messages, thin-AP mode and a password
 * change request. Each public method that returns a Document starts a fresh document from the
 * shared XMLToolkit, builds one root element and appends it last. The private toXML overloads only
 * create elements inside a given document. Parsing reads the root of a stream and uses
 * default-constructed sections where a section is absent; some parsers swallow bad values, others
 * wrap them in SerializeException.
 */
package at.draverel.esl.admin;

import at.draverel.esl.admin.platform.config.LoggingConfiguration;
import at.draverel.esl.admin.platform.config.SSLConfiguration;
import at.draverel.esl.admin.platform.config.TimesyncConfiguration;
import at.draverel.esl.admin.platform.config.TrustStoreConfiguration;
import at.draverel.esl.admin.platform.config.WebserviceConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.AccessPointConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.AutoConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.BroadcastConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.BroadcastMessage;
import at.draverel.esl.admin.platform.config.accesspoint.ProtectionLevelConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.ThinAPConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.WirelessConfiguration;
import at.draverel.esl.admin.platform.config.network.NetworkConfiguration;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.msp.MSPConfiguration;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AccessPointConfigurationXMLSerializer extends PlatformConfigurationXMLSerializer {
	private final static ESLLogger logger = ESLLogger.getLogger(AccessPointConfigurationXMLSerializer.class);
    /**
     * Attribute and element names of the thin-AP document, shared by its writers and its parser so
     * both sides agree.
     */
    private final static String THIN_AP_CONFIG = "thinap-config", THIN_AP_MODE_ENABLED = "modeEnabled",
            THIN_AP_OUTBOUND_MODE_ENABLED = "outboundModeEnabled", THIN_AP_APC_ADDRESS = "apcAddress",
            THIN_AP_APC_PORT = "apcPort", THIN_AP_TLS_ENABLED = "tlsEnabled",
            THIN_AP_TLS_STRICT_VERIFICATION_ENABLED = "tlsStrictVerificationEnabled";

	/**
	 * Creates every document and parses every input stream. It is built in the constructor, whose
	 * InitializationException reaches the caller.
	 */
	private final XMLToolkit xmlToolkit;

	public AccessPointConfigurationXMLSerializer() throws InitializationException {
		xmlToolkit = new XMLToolkit();
	}

	/**
	 * Writes the autoConfig flag on the root, then one child per section in a fixed order:
	 * network, wireless, MSP, time sync, broadcast and logging. SSL, web service, trust store,
	 * thin-AP and protection level settings are not written; parseXML supplies those itself.
	 */
	public Document toXML(AccessPointConfiguration accessPointConfiguration) {
		Document document = xmlToolkit.newDocument();

		Element root = document.createElement("configuration");
		root.setAttribute("autoConfig", String.valueOf(accessPointConfiguration.getAutoConfiguration().isEnabled()));
		root.appendChild(toXML(accessPointConfiguration.getNetworkConfiguration(), document));
		root.appendChild(toXML(accessPointConfiguration.getWirelessConfiguration(), document));
		root.appendChild(toXML(accessPointConfiguration.getMSPConfiguration(), document));
		root.appendChild(toXML(accessPointConfiguration.getTimesyncConfiguration(), document));
		root.appendChild(toXML(accessPointConfiguration.getBroadcastConfiguration(), document));
		root.appendChild(toXML(accessPointConfiguration.getLoggingConfiguration(), document));

		document.appendChild(root);
		return document;
	}

	/**
	 * Builds the wireless form: one channel element for every WirelessChannel value, with id and
	 * caption both set to the channel id. The current wireless section is added only when a
	 * configuration is given.
	 */
	public Document toXML(WirelessConfiguration transmissionConfiguration, boolean autoConfig) {
		Document document = xmlToolkit.newDocument();

		Element root = document.createElement("wireless-form");
		root.setAttribute("autoConfig", String.valueOf(autoConfig));

		Element channelsElement = document.createElement("channels");
		for (WirelessChannel channel : WirelessChannel.values()) {
			Element channelElement = document.createElement("channel");
			channelElement.setAttribute("id", String.valueOf(channel.getChannelId()));
			channelElement.setAttribute("caption", String.valueOf(channel.getChannelId()));
			channelsElement.appendChild(channelElement);
		}
		root.appendChild(channelsElement);
		if (transmissionConfiguration != null) {
			Element transmissionConfigurationElement = toXML(transmissionConfiguration, document);
			root.appendChild(transmissionConfigurationElement);
		}

		document.appendChild(root);
		return document;
	}

	/**
	 * Error entries come before the MSP section, one per key, in HashMap iteration order, which is
	 * not defined. A null or empty map adds none.
	 */
	public Document toXML(MSPConfiguration mspConfiguration, boolean autoConfig, HashMap<String, List<String>> errors) {
		Document document = xmlToolkit.newDocument();
		Element root = document.createElement("msp-form");
		root.setAttribute("autoConfig", String.valueOf(autoConfig));
		if (errors != null && errors.size() > 0) {
			for (String error : errors.keySet()) {
				root.appendChild(toXML(error, errors.get(error), document));
			}
		}
		root.appendChild(toXML(mspConfiguration, document));
		document.appendChild(root);
		return document;
	}

	/**
	 * The flag sits on a nested configuration element here, not on the root as in the wireless and
	 * MSP forms.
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
	 * Each section comes from the first matching element anywhere below the root, since
	 * getElementsByTagName searches all descendants; a missing section gets its default
	 * constructor. A missing autoConfig attribute parses as false, giving DISABLED. The thin-AP
	 * configuration is not read from the stream but taken from the argument. SSL, web service,
	 * trust store and protection level settings are always fresh defaults.
	 */
	public AccessPointConfiguration parseXML(InputStream inputStream, ThinAPConfiguration thinAPConfig)
			throws SerializeException {
		Element root = xmlToolkit.getDocumentRootFromInputStream(inputStream);

		boolean autoConfigEnabled = Boolean.parseBoolean(root.getAttribute("autoConfig"));

		AutoConfiguration autoConfiguration = autoConfigEnabled ? AutoConfiguration.ENABLED : AutoConfiguration.DISABLED;
		NetworkConfiguration networkConfiguration = null;
		WirelessConfiguration wirelessConfiguration = null;
		MSPConfiguration mspConfiguration = null;
		TimesyncConfiguration timesyncConfiguration = null;
		BroadcastConfiguration broadcastConfiguration = null;
		LoggingConfiguration loggingConfiguration = null;
        ThinAPConfiguration thinAPConfiguration = thinAPConfig;

		NodeList networkNodes = root.getElementsByTagName("network");
		NodeList wirelessNodes = root.getElementsByTagName("wireless");
		NodeList mspNodes = root.getElementsByTagName("msp");
		NodeList timesyncNodes = root.getElementsByTagName("timesync");
		NodeList broadcastNodes = root.getElementsByTagName("broadcast");
        NodeList loggingNodes = root.getElementsByTagName("logging");

		if (networkNodes.getLength() > 0) {
			networkConfiguration = parseNetworkInfoXML((Element) (networkNodes.item(0)));
		} else {
			networkConfiguration = new NetworkConfiguration();
		}

		if (wirelessNodes.getLength() > 0) {
			wirelessConfiguration = parseTransmissionConfigurationXML((Element) (wirelessNodes.item(0)));
		} else {
			wirelessConfiguration = new WirelessConfiguration();
		}

		if (mspNodes.getLength() > 0) {
			mspConfiguration = parseMSPConfigurationXML((Element) (mspNodes.item(0)));
		} else {
			mspConfiguration = new MSPConfiguration();
		}

		if (timesyncNodes.getLength() > 0) {
			timesyncConfiguration = parseTimesyncConfigurationXML((Element) (timesyncNodes.item(0)));
		} else {
			timesyncConfiguration = new TimesyncConfiguration();
		}

		if (broadcastNodes.getLength() > 0) {
			broadcastConfiguration = parseBroadcastConfigurationXML((Element) (broadcastNodes.item(0)));
		} else {
			broadcastConfiguration = new BroadcastConfiguration();
		}

        if (loggingNodes.getLength() > 0) {
            loggingConfiguration = parseLoggingConfigurationXML((Element) (loggingNodes.item(0)));
        } else {
            loggingConfiguration = new LoggingConfiguration();
        }

        return new AccessPointConfiguration(autoConfiguration, wirelessConfiguration, networkConfiguration,
                timesyncConfiguration, mspConfiguration, broadcastConfiguration, loggingConfiguration,
                new SSLConfiguration(), new WebserviceConfiguration(), new TrustStoreConfiguration(),
                thinAPConfiguration, new ProtectionLevelConfiguration());
    }

    /**
     * Reads only the serial attribute of the root. A missing or non-numeric value makes
     * Integer.parseInt throw NumberFormatException, which is not wrapped in SerializeException.
     */
    public int parseAccessPointSerial(InputStream inputStream) throws SerializeException {
        Element root = xmlToolkit.getDocumentRootFromInputStream(inputStream);
        return Integer.parseInt(root.getAttribute("serial"));
    }

    /**
     * Any failure, such as a non-numeric port or upload interval, is logged at info level and
     * yields a default configuration instead of an exception.
     */
    private MSPConfiguration parseMSPConfigurationXML(Element mspElement) throws SerializeException {
        try {
            boolean enabled = Boolean.parseBoolean(mspElement.getAttribute("enabled"));
            String hostName = mspElement.getAttribute("relayHostname");
            int port = Integer.parseInt(mspElement.getAttribute("port"));
            String username = mspElement.getAttribute("username");
            String password = mspElement.getAttribute("password");
            String path = mspElement.getAttribute("path");
            int uploadInterval = Integer.parseInt(mspElement.getAttribute("uploadInterval"));
            // A full configuration is built only when host, username, password and path are all
            // present. Port and uploadInterval must already have parsed, so a missing port, for
            // example, lands in the catch and also gives the default.
            if (mspElement.hasAttribute("relayHostname") && mspElement.hasAttribute("username") && mspElement.hasAttribute("password") && mspElement.hasAttribute("path")) {
                return new MSPConfiguration(hostName, port, username, password, path, uploadInterval, enabled);
            } else {
                return new MSPConfiguration();
            }
        } catch (Exception exc) {
            logger.info("Error parsing MSP configuration. MSP disabled.");
            return new MSPConfiguration();
        }
    }

    /**
     * The channel attribute is left out when no channel is set, which
     * parseTransmissionConfigurationXML reads back as a default configuration. Window-size and
     * output-power are always written, but that parser reads only the channel. The output power
     * must not be null here.
     */
    private Element toXML(WirelessConfiguration transmissionConfiguration, Document document) {
        Element wirelessElement = document.createElement("wireless");
        if (transmissionConfiguration.getChannel() != null) {
            wirelessElement.setAttribute("channel", Integer.toString((transmissionConfiguration.getChannel()
                    .getChannelId())));
        }
        wirelessElement.setAttribute("window-size", Integer.toString(transmissionConfiguration.getWindowSize()));
        wirelessElement.setAttribute("output-power", transmissionConfiguration.getRadioOutputPowerLevel()
                .getDescription());

        return wirelessElement;
    }

    /**
     * Example: channel="3" gives new WirelessConfiguration(WirelessChannel.getFromId(3)). A
     * non-numeric channel, or any exception from the lookup, is rethrown as SerializeException, so
     * unlike the MSP parser a bad value fails the whole parse.
     */
    private WirelessConfiguration parseTransmissionConfigurationXML(Element wirelessElement) throws SerializeException {
        try {
            if (wirelessElement.hasAttribute("channel")) {
                int channelId = Integer.parseInt(wirelessElement.getAttribute("channel"));
                return new WirelessConfiguration(WirelessChannel.getFromId(channelId));
            } else {
                return new WirelessConfiguration();
            }
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Host, password, path and username are written only when non-null, so a configuration with
     * any of them null comes back from parseMSPConfigurationXML as the default. Port, enabled and
     * upload interval are always written.
     */
    private Element toXML(MSPConfiguration mspConfiguration, Document document) {
        Element mspElement = document.createElement("msp");
        if (mspConfiguration.getHost() != null) {
            mspElement.setAttribute("relayHostname", mspConfiguration.getHost());
        }
        if (mspConfiguration.getPassword() != null) {
            mspElement.setAttribute("password", mspConfiguration.getPassword());
        }
        if (mspConfiguration.getPath() != null) {
            mspElement.setAttribute("path", mspConfiguration.getPath());
        }
        if (mspConfiguration.getUsername() != null) {
            mspElement.setAttribute("username", mspConfiguration.getUsername());
        }
        mspElement.setAttribute("port", String.valueOf(mspConfiguration.getPort()));
        mspElement.setAttribute("enabled", String.valueOf(mspConfiguration.isEnabled()));
        mspElement.setAttribute("uploadInterval", String.valueOf(mspConfiguration.getUploadInterval()));
        return mspElement;
    }


    /**
     * The enabled flag is read outside the try, so it survives bad numbers. For example,
     * enabled="true" with broadcastPort="abc" gives new BroadcastConfiguration(true), leaving
     * interval and port to that constructor.
     */
    private BroadcastConfiguration parseBroadcastConfigurationXML(Element broadcastElement) {
        boolean broadcastEnabled = Boolean.parseBoolean(broadcastElement.getAttribute("enabled"));
        try {
            int broadcastInterval = Integer.parseInt(broadcastElement.getAttribute("broadcastIntervalInMinutes"));
            int broadcastPort = Integer.parseInt(broadcastElement.getAttribute("broadcastPort"));
            return new BroadcastConfiguration(broadcastEnabled, broadcastInterval, broadcastPort);
        } catch (Exception exc) {
            return new BroadcastConfiguration(broadcastEnabled);
        }
    }

    /**
     * Writes the three attributes that parseBroadcastConfigurationXML reads, so the section
     * round-trips.
     */
    private Element toXML(BroadcastConfiguration broadcastConfiguration, Document document) {
        Element mspElement = document.createElement("broadcast");
        mspElement.setAttribute("enabled", String.valueOf(broadcastConfiguration.isBroadcastEnabled()));
        mspElement.setAttribute("broadcastPort", String.valueOf(broadcastConfiguration.getBroadcastPort()));
        mspElement.setAttribute("broadcastIntervalInMinutes",
                String.valueOf(broadcastConfiguration.getTimeIntervalInMinutes()));
        return mspElement;
    }

    /**
     * Writes the same five attributes that parseBroadcastMessageXML reads, with the version as its
     * version string, so the two methods form a pair.
     */
    public Document toBroadcastMessageXML(BroadcastMessage broadcastMessage) {
        Document document = xmlToolkit.newDocument();
        Element root = document.createElement("broadcastMessage");
        root.setAttribute("id", Integer.toString(broadcastMessage.getAccessPointId()));
        root.setAttribute("version", broadcastMessage.getVersion().getVersionString());
        root.setAttribute("autoConfig", Boolean.toString(broadcastMessage.isAutoConfig()));
        root.setAttribute("ssl", Boolean.toString(broadcastMessage.isSsl()));
        root.setAttribute("port", Integer.toString(broadcastMessage.getPort()));

        document.appendChild(root);
        return document;
    }

    /**
     * Any failure in reading the version, id, flags or port is rethrown as SerializeException, so
     * a partial message is never returned.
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
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Writes only the mode flag, so parseThinAPModeXML reads this document through its branch
     * without outbound settings, with both TLS flags false.
     */
    public Document toXML(ThinAPConfiguration config) {
        Document document = xmlToolkit.newDocument();

        Element root = document.createElement(THIN_AP_CONFIG);
        root.setAttribute(THIN_AP_MODE_ENABLED, Boolean.toString(config.isModeEnabled()));

        document.appendChild(root);
        return document;
    }

    /**
     * TLS and strict verification each default to false when their attribute is absent.
     */
    public ThinAPConfiguration parseThinAPModeXML(InputStream inputStream) throws SerializeException {
        Element root = xmlToolkit.getDocumentRootFromInputStream(inputStream);

        boolean thinModeEnabled = Boolean.parseBoolean(root.getAttribute(THIN_AP_MODE_ENABLED));
        boolean tlsEnabled = root.hasAttribute(THIN_AP_TLS_ENABLED) ? Boolean.valueOf(root.getAttribute(THIN_AP_TLS_ENABLED)) : false;
        boolean tlsStrictVerificationEnabled = root.hasAttribute(THIN_AP_TLS_STRICT_VERIFICATION_ENABLED) ? Boolean.valueOf(root.getAttribute(THIN_AP_TLS_STRICT_VERIFICATION_ENABLED)) : false;
        // if outboundModeEnabled is not set, revert to inbound without any other dependencies
        ThinAPConfiguration thinApConfiguration;
        // When outboundModeEnabled is present, apcAddress and apcPort are read too. A missing or
        // non-numeric port makes Integer.parseInt throw NumberFormatException out of this method,
        // not a SerializeException.
        if (root.hasAttribute(THIN_AP_OUTBOUND_MODE_ENABLED)) {
            thinApConfiguration = new ThinAPConfiguration(thinModeEnabled, 7353, Boolean.parseBoolean(root.getAttribute(THIN_AP_OUTBOUND_MODE_ENABLED)), root.getAttribute(THIN_AP_APC_ADDRESS), Integer.parseInt(root.getAttribute(THIN_AP_APC_PORT)), tlsEnabled, tlsStrictVerificationEnabled);
        } else {
            thinApConfiguration = new ThinAPConfiguration(thinModeEnabled, 7353);
        }

        return thinApConfiguration;
    }

    /**
     * Writes the five given values but never tlsStrictVerificationEnabled, so parseThinAPModeXML
     * reads strict verification back as false. The outbound attribute is always present, so that
     * parser takes its full branch, and the port it parses is always numeric here.
     */
    public Document toThinModeXML(boolean thinApModeEnabled, boolean outboundModeEnabled, String thinApcAddress, int thinApcPort, boolean tlsEnabled) {
        Document document = xmlToolkit.newDocument();

        Element root = document.createElement(THIN_AP_CONFIG);
        root.setAttribute(THIN_AP_MODE_ENABLED, Boolean.toString(thinApModeEnabled));
        root.setAttribute(THIN_AP_OUTBOUND_MODE_ENABLED, Boolean.toString(outboundModeEnabled));
        root.setAttribute(THIN_AP_APC_ADDRESS, thinApcAddress);
        root.setAttribute(THIN_AP_APC_PORT, Integer.toString(thinApcPort));
        root.setAttribute(THIN_AP_TLS_ENABLED, Boolean.toString(tlsEnabled));

        document.appendChild(root);
        return document;
    }

    /**
     * Builds a root holding one empty changePassword element; there are no values to fill in.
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

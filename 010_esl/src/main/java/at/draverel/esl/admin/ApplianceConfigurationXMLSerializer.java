/*
 * Turns an appliance configuration into a DOM document whose "configuration" root holds one child
 * element per section, each section's values written as attributes. The public toXML checks the
 * concrete type, creates the document from the xmlToolkit inherited from
 * PlatformConfigurationXMLSerializer, and passes that same document to the toXML overload for each
 * section. Elements have to be created by the document they are appended to, so that document is
 * the state the calls share. Every value is an attribute. Boolean and numeric values go through
 * String.valueOf.
 */
package at.draverel.esl.admin;

import at.draverel.esl.admin.platform.config.AbstractApplianceConfiguration;
import at.draverel.esl.admin.platform.config.ApplianceConfiguration;
import at.draverel.esl.admin.platform.config.ApplianceWebserviceConfiguration;
import at.draverel.esl.admin.platform.config.ServiceLevelConfiguration;
import at.draverel.esl.admin.platform.config.network.MultiNetworkInterfaceConfiguration;
import at.draverel.esl.admin.platform.config.network.NetworkInterfaceConfigurationEntry;
import at.draverel.esl.admin.platform.config.vpn.ClientVPNConfiguration;
import at.draverel.toolkit.InitializationException;

import com.google.common.base.Joiner;

import org.apache.commons.lang.NotImplementedException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ApplianceConfigurationXMLSerializer extends PlatformConfigurationXMLSerializer {

    /**
     * Any InitializationException thrown by the superclass constructor is passed on unchanged, so
     * no instance exists if initialization fails.
     */
    public ApplianceConfigurationXMLSerializer() throws InitializationException {
        super();
    }

    /**
     * Only ApplianceConfiguration is handled. Any other subtype of AbstractApplianceConfiguration
     * ends in NotImplementedException. A null argument fails the instanceof test and ends there
     * too.
     */
    public Document toXML(AbstractApplianceConfiguration applianceConfiguration) {

        if (applianceConfiguration instanceof ApplianceConfiguration) {
            final ApplianceConfiguration config = (ApplianceConfiguration) applianceConfiguration;
            final Document document = xmlToolkit.newDocument();
            final Element root = document.createElement("configuration");
            // The child order is fixed by the order of these appends: network, time sync, logging,
            // vpn, integration-level, webservice.
            root.appendChild(this.toXML(config.getNetworkConfiguration(), document));
            root.appendChild(this.toXML(config.getTimesyncConfiguration(), document));
            root.appendChild(this.toXML(config.getLoggingConfiguration(), document));
            root.appendChild(this.toXML(config.getClientVPNConfiguration(), document));
            root.appendChild(this.toXML(config.getServiceLevelConfiguration(), document));
            root.appendChild(this.toXML(config.getWebserviceConfiguration(), document));
            // The root is attached only after all children are built. Each section element is
            // created by this document, so it can be appended here.
            document.appendChild(root);
            return document;
        }

        throw new NotImplementedException();
    }


    /**
     * Everything goes on one flat "network" element. Each interface adds three attributes prefixed
     * by its name. For example, "eth0" gives eth0-dhcp, eth0-address and eth0-netmask.
     */
    private Node toXML(final MultiNetworkInterfaceConfiguration networkConfiguration, final Document _document) {
        final Element networkElement = _document.createElement("network");
        networkElement.setAttribute("bridge-supported", String.valueOf(networkConfiguration.isBridgeSupported()));
        networkElement.setAttribute("gateway", networkConfiguration.getGateway());
        networkElement.setAttribute("hostname", networkConfiguration.getHostName());
        networkElement.setAttribute("nameserver1", networkConfiguration.getNameServer1());
        networkElement.setAttribute("nameserver2", networkConfiguration.getNameServer2());
        networkElement.setAttribute("bridge-enabled", String.valueOf(networkConfiguration.getBridgeConfiguration().isEnabled()));
        networkElement.setAttribute("bridge-dhcp", String.valueOf(networkConfiguration.getBridgeConfiguration().isDhcp()));
        networkElement.setAttribute("bridge-address", networkConfiguration.getBridgeConfiguration().getAddress());
        networkElement.setAttribute("bridge-netmask", networkConfiguration.getBridgeConfiguration().getNetmask());
        // setAttribute replaces an existing value. Two entries with the same interface name
        // therefore leave only the last one's values. An interface named "bridge" would overwrite
        // bridge-dhcp, bridge-address and bridge-netmask written above.
        for (NetworkInterfaceConfigurationEntry networkInterfaceConfigurationEntry : networkConfiguration.getInterfaces())
        {
            networkElement.setAttribute(String.format("%s-dhcp", networkInterfaceConfigurationEntry.getInterfaceName()), String.valueOf(networkInterfaceConfigurationEntry.getNetworkInterface().isDhcp()));
            networkElement.setAttribute(String.format("%s-address", networkInterfaceConfigurationEntry.getInterfaceName()), networkInterfaceConfigurationEntry.getNetworkInterface().getAddress());
            networkElement.setAttribute(String.format("%s-netmask", networkInterfaceConfigurationEntry.getInterfaceName()), networkInterfaceConfigurationEntry.getNetworkInterface().getNetmask());
        }
        return networkElement;
    }

    private Node toXML(final ClientVPNConfiguration clientVPNConfiguration, final Document _document) {
        final Element vpnElement = _document.createElement("vpn");

        vpnElement.setAttribute("enabled", String.valueOf(clientVPNConfiguration.isEnabled()));
        // Options are joined with ";". For example, ["a", "b"] gives "a;b" and an empty list gives
        // "". Guava's Joiner throws NullPointerException on a null element.
        vpnElement.setAttribute("additional-options", Joiner.on(";").join(clientVPNConfiguration.getAdditionalOptions()));
        vpnElement.setAttribute("ca", clientVPNConfiguration.getCa());
        vpnElement.setAttribute("cert", clientVPNConfiguration.getCert());
        vpnElement.setAttribute("key", clientVPNConfiguration.getKey());
        vpnElement.setAttribute("log-level", clientVPNConfiguration.getLogLevel());
        vpnElement.setAttribute("device", clientVPNConfiguration.getDevice());
        vpnElement.setAttribute("protocol", clientVPNConfiguration.getProtocol());
        vpnElement.setAttribute("remote-address", clientVPNConfiguration.getRemoteAddress());
        vpnElement.setAttribute("remote-port", clientVPNConfiguration.getRemotePort());

        return vpnElement;
    }

    private Node toXML(final ApplianceWebserviceConfiguration webserviceConfiguration, final Document _document) {
        final Element webserviceElement = _document.createElement("webservice");
        // Each attribute holds the string form of a boolean flag, "true" or "false", not a port
        // number.
        webserviceElement.setAttribute("default-port", String.valueOf(webserviceConfiguration.isDefaultServicePortEnabled()));
        webserviceElement.setAttribute("default-port-ssl", String.valueOf(webserviceConfiguration.isDefaultServicePortSSL()));
        webserviceElement.setAttribute("http-port", String.valueOf(webserviceConfiguration.isHttpPortEnabled()));
        webserviceElement.setAttribute("https-port", String.valueOf(webserviceConfiguration.isHttpsPortEnabled()));
        webserviceElement.setAttribute("webservice-port", String.valueOf(webserviceConfiguration.isWebservicePortEnabled()));
        webserviceElement.setAttribute("webservice-port-ssl", String.valueOf(webserviceConfiguration.isWebservicePortSSL()));
        return webserviceElement;
    }

    /**
     * The section is written as an "integration-level" element with a single "level" attribute.
     */
    private Element toXML(final ServiceLevelConfiguration serviceLevelConfiguration, final Document _document) {
        final Element serviceLevelElement = _document.createElement("integration-level");
        serviceLevelElement.setAttribute("level", String.valueOf(serviceLevelConfiguration.getLevel()));
        return serviceLevelElement;
    }
}

/*
 * Converts a network status, which is a list of per-interface network properties, to and from XML.
 * Writing produces a "network-status" element with one "network-property" child per property,
 * either inside the caller's document or as the root of a new one. Reading collects every
 * "network-property" element below the root back into properties and wraps any failure in a
 * SerializeException. Both directions use the same six attribute names.
 */
package at.draverel.esl.xml;

import at.draverel.esl.admin.platform.NetworkProperty;
import at.draverel.esl.network.NetworkStatus;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NetworkStatusXMLSerializer implements XMLSerializer<NetworkStatus> {

    private final XMLToolkit xmlToolkit;

    public NetworkStatusXMLSerializer() throws InitializationException {
        xmlToolkit = new XMLToolkit();
    }

    /**
     * Builds the element without attaching it, so the caller decides where it goes. The caller
     * must append it within the same document it was created from.
     */
    public Element toXML(final Document document, final NetworkStatus networkStatus) {
        Element element = document.createElement("network-status");

        addProperties(document, element, networkStatus.getNetworkProperties());

        return element;
    }

    /**
     * Wraps the element version and makes the status element the document root.
     */
    public Document toXML(final NetworkStatus networkStatus) {
        Document document = xmlToolkit.newDocument();

        document.appendChild(toXML(document, networkStatus));

        return document;
    }

    /**
     * Each property becomes one child element with its six values as attributes, in collection
     * order. An empty collection gives an element with no children.
     */
    private void addProperties(final Document document, final Element element, final Collection<NetworkProperty> properties) {
        for (NetworkProperty property : properties) {
            Element propertyElement = document.createElement("network-property");
            propertyElement.setAttribute("adapter-name", property.getAdapterName());
            propertyElement.setAttribute("interface-name", property.getInterfaceName());
            propertyElement.setAttribute("hardware-address", property.getHardwareAddresString());
            propertyElement.setAttribute("address", property.getAddress());
            propertyElement.setAttribute("broadcast", property.getBroadcast());
            propertyElement.setAttribute("subnet", property.getSubnetMask());
            element.appendChild(propertyElement);
        }
    }

    /**
     * The root element's own name is not checked; only its "network-property" descendants are
     * read.
     */
    public NetworkStatus parseXML(final InputStream xmlInputStream) throws SerializeException {
        Element root = xmlToolkit.getDocumentRootFromInputStream(xmlInputStream);

        try {
            return parseNetworkStatusFromXML(root);
        } catch (Exception exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Matching elements count at any depth. The NetworkProperty constructor takes its values in a
     * different order from the attributes: hardware address, address, subnet, broadcast, interface
     * name, then adapter name.
     */
    private NetworkStatus parseNetworkStatusFromXML(Element element) throws ParseException, ClassNotFoundException {
        List<NetworkProperty> networkProperties = new ArrayList<>();
        NodeList properties = element.getElementsByTagName("network-property");
        for (int index = 0; index < properties.getLength(); index++) {
            Element propertyElement = (Element) properties.item(index);
            String adapterName = propertyElement.getAttribute("adapter-name");
            String interfaceName = propertyElement.getAttribute("interface-name");
            String hardwareAddress = propertyElement.getAttribute("hardware-address");
            String address = propertyElement.getAttribute("address");
            String broadcast = propertyElement.getAttribute("broadcast");
            String subnet = propertyElement.getAttribute("subnet");
            networkProperties.add(new NetworkProperty(hardwareAddress, address, subnet, broadcast, interfaceName, adapterName));
        }

        return new NetworkStatus(networkProperties);
    }
}

/*
 * Converts a roaming table to and from an XML DOM. The root "roaming-table" element holds the
 * table-wide settings as attributes, plus a "channel-table" child of "channel-entry" elements and
 * a "roaming-assignments" child of "roaming" elements. toXML builds the tree with one private
 * helper per list, and parseXML rebuilds it with matching parse helpers; both use the shared
 * XMLToolkit. Some attributes are written only when they differ from the value parseXML assumes
 * when they are absent. Runtime failures while parsing surface as SerializeException.
 */
package at.draverel.esl.xml;

import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.core.security.Pin;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.ChannelTableEntry;
import at.draverel.esl.wireless.RoamingAssignment;
import at.draverel.esl.wireless.RoamingTable;
import at.draverel.esl.wireless.SyncProfile;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import joptsimple.internal.Strings;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds one XMLToolkit, built in the constructor, which may fail with InitializationException.
 */
public class RoamingTableXMLSerializer implements XMLSerializer<RoamingAssignment> {

    /**
     * Used by toXML to create documents and by parseXML to read the input stream.
     */
    private final XMLToolkit    xmlToolkit;

    public RoamingTableXMLSerializer() throws InitializationException {

        super();
        xmlToolkit = new XMLToolkit();
    }

    /**
     * Fills the root with attributes and both list children first, then attaches the root as the
     * document element.
     */
    public Document toXML(RoamingTable roamingTable) {

        Document document = xmlToolkit.newDocument();

        Element root = document.createElement("roaming-table");

        // Defaults
        root.setAttribute("protocol-id", Integer.toString(roamingTable.getProtocolId()));
        root.setAttribute("valid-for-minutes", Integer.toString(roamingTable.getValidTimeInMinutes()));
        root.setAttribute("ping-interval", Integer.toString(roamingTable.getPingIntervalInMinutes()));
        root.setAttribute("accept-all-labels", Boolean.toString(roamingTable.isAcceptAllLabels()));
        // Written only when true; parseXML reads a missing attribute as false, so the default case
        // produces no attribute.
        if (roamingTable.isEncryptionRequired()) {
            root.setAttribute("encryption-required", Boolean.toString(true));
        }
        // Written only when false; parseXML reads a missing attribute as true.
        if (!roamingTable.isAllowBlacklistedLabels()) {
            root.setAttribute("allow-blacklisted-labels", Boolean.toString(false));
        }
        if (roamingTable.hasKey()) {
            // Stored as base64 text; when absent, parseXML falls back to Key.emptyKey().
            root.setAttribute("network-key", roamingTable.getKey().toBase64());
        }

        // Profiles
        if (roamingTable.getSyncProfile() != SyncProfile.RETAIL_DEFAULT) {
            // Omitted for RETAIL_DEFAULT; DOM getAttribute then yields an empty string, and that
            // is what parseXML hands to SyncProfile.fromString.
            root.setAttribute("sync-profile", roamingTable.getSyncProfile().toString());
        }

        // Channel Table
        Element channelTableElement = channelTableToXML(document, roamingTable.getChannelTable());
        root.appendChild(channelTableElement);

        // Roaming Assignments
        Element roamingAssignmentsElement = roamingAssignmentsToXML(document, roamingTable.getRoamingAssignments());
        root.appendChild(roamingAssignmentsElement);

        // Create document;
        document.appendChild(root);
        return document;
    }

    /**
     * Emits one "channel-entry" per entry, in the collection's iteration order; an empty
     * collection still yields an empty "channel-table" element.
     */
    private Element channelTableToXML(final Document document, final Collection<ChannelTableEntry> channelTable) {

        Element list = document.createElement("channel-table");

        for (ChannelTableEntry channelTableEntry : channelTable) {

            Element channelElement = document.createElement("channel-entry");
            channelElement.setAttribute("access-point", Integer.toString(channelTableEntry.getAccessPointId()));
            // The channel is stored as its numeric ID, which parseChannelTable passes back to
            // WirelessChannel.fromString.
            channelElement.setAttribute("channel", Integer.toString(channelTableEntry.getWirelessChannel().getChannelId()));
            list.appendChild(channelElement);

        }

        return list;
    }

    /**
     * Address and label type are always written via toString; pin and access point appear only
     * when present.
     */
    private Element roamingAssignmentsToXML(final Document                      document,
                                            final Collection<RoamingAssignment> roamingAssignments) {

        Element list = document.createElement("roaming-assignments");

        for (RoamingAssignment roamingAssignment : roamingAssignments) {

            Element roamingElement = document.createElement("roaming");
            roamingElement.setAttribute("address", roamingAssignment.getAddress().toString());
            roamingElement.setAttribute("type", roamingAssignment.getLabelType().toString());

            //  Write the Pin (if set)
            if (roamingAssignment.hasPin()) {
                roamingElement.setAttribute("pin", roamingAssignment.getPin().toBase64());
            }

            // Roaming assignment set?
            if (roamingAssignment.isAssigned()) {
                // Written only for assigned entries; parseRoamingAssignments reads a missing
                // access-point as 0.
                roamingElement.setAttribute("access-point", Integer.toString(roamingAssignment.getAccessPointId()));
            }

            list.appendChild(roamingElement);

        }

        return list;
    }

    /**
     * Only valid-for-minutes and ping-interval are required. If either is missing, getAttribute
     * returns "", Integer.parseInt throws NumberFormatException, and the catch below rethrows it
     * as SerializeException. protocol-id defaults to 0, accept-all-labels and encryption-required
     * default to false, and allow-blacklisted-labels defaults to true.
     */
    public RoamingTable parseXML(final InputStream xmlInputStream) throws SerializeException {

        try {

            Element root = xmlToolkit.getDocumentRootFromInputStream(xmlInputStream);

            // Defaults
            int protocolId = (root.hasAttribute("protocol-id")) ? Integer.parseInt(root.getAttribute("protocol-id")) : 0;
            int validTimeInMinutes = Integer.parseInt(root.getAttribute("valid-for-minutes"));
            int pingIntervalInMinutes = Integer.parseInt(root.getAttribute("ping-interval"));
            boolean acceptAllLabels =
                    (root.hasAttribute("accept-all-labels")) ? Boolean.parseBoolean(root.getAttribute("accept-all-labels")) : false;

            boolean requiresEncryption =
                    (root.hasAttribute("encryption-required")) ? Boolean.parseBoolean(root.getAttribute("encryption-required"))
                                                               : false;
            boolean allowBlacklisted =
                    (root.hasAttribute("allow-blacklisted-labels")) ? Boolean.parseBoolean(root.getAttribute("allow-blacklisted-labels"))
                                                                    : true;
            Key networkKey = (root.hasAttribute("network-key")) ? Key.fromBase64(root.getAttribute("network-key"))
                                  : Key.emptyKey();

            SyncProfile profile = SyncProfile.fromString(root.getAttribute("sync-profile"));

            // Channel Table
            Collection<ChannelTableEntry> channelTable = parseChannelTable(root);
            // Roaming Assignments
            Collection<RoamingAssignment> roamingAssignments = parseRoamingAssignments(root);

            return new RoamingTable(protocolId,
                                    validTimeInMinutes,
                                    pingIntervalInMinutes,
                                    channelTable,
                                    roamingAssignments,
                                    acceptAllLabels,
                                    requiresEncryption,
                                    allowBlacklisted,
                                    networkKey,
                                    profile);
        } catch (RuntimeException exc) {
            // Only unchecked failures are wrapped here, such as number format errors or exceptions
            // thrown by the fromString/fromBase64 factories.
            throw new SerializeException(exc);
        }
    }

    /**
     * getElementsByTagName searches every descendant of the root, so "channel-entry" elements are
     * collected wherever they sit, not only under "channel-table". The throws clause names
     * unchecked exceptions only, and parseXML catches them.
     */
    private Collection<ChannelTableEntry> parseChannelTable(final Element root) throws NumberFormatException,
                                                                                       ArrayIndexOutOfBoundsException {

        NodeList nodes = root.getElementsByTagName("channel-entry");

        // Pre-sized to the node count, since the list gets exactly one entry per node.
        Collection<ChannelTableEntry> channelTable = new ArrayList<ChannelTableEntry>(nodes.getLength());

        for (int i = 0; i < nodes.getLength(); i++) {
            // getElementsByTagName returns only element nodes, so this cast cannot fail.
            Element channelElement = (Element) nodes.item(i);

            // A missing access-point yields "" and a NumberFormatException, so this attribute is
            // required on every entry.
            int accessPointId = Integer.parseInt(channelElement.getAttribute("access-point"));
            WirelessChannel wirelessChannel = WirelessChannel.fromString(channelElement.getAttribute("channel"));

            channelTable.add(new ChannelTableEntry(accessPointId, wirelessChannel));
        }

        return channelTable;
    }

    /**
     * Matches only elements named exactly "roaming", so the "roaming-table" root and the
     * "roaming-assignments" wrapper are not picked up.
     */
    private Collection<RoamingAssignment> parseRoamingAssignments(Element root) throws NumberFormatException {

        NodeList nodes = root.getElementsByTagName("roaming");

        Collection<RoamingAssignment> roamingAssignments = new ArrayList<RoamingAssignment>(nodes.getLength());

        for (int i = 0; i < nodes.getLength(); i++) {

            Element roamingElement = (Element) nodes.item(i);
            Address address = Address.fromString(roamingElement.getAttribute("address"));
            LabelType labelType = parseLabelType(roamingElement.getAttribute("type"));
            // A missing access point becomes 0, the counterpart of toXML omitting it for
            // unassigned entries.
            int accessPointId = (roamingElement.hasAttribute("access-point")) ? Integer.parseInt(roamingElement.getAttribute("access-point"))
                                     : 0;

            // Stays null when the element has no pin attribute, and RoamingAssignment receives
            // that null.
            Pin                  pin        = null;
            if (roamingElement.hasAttribute("pin")) {
                pin = Pin.fromBase64(roamingElement.getAttribute("pin"));
            }

            roamingAssignments.add(new RoamingAssignment(address, pin, labelType, accessPointId));
        }

        return roamingAssignments;
    }

    /**
     * A missing or empty type attribute gives null rather than calling LabelType.fromString; for
     * example, type="" yields a null label type.
     */
    private LabelType parseLabelType(final String typeString) {

        return (Strings.isNullOrEmpty(typeString)) ? null
                    : LabelType.fromString(typeString);
    }

}

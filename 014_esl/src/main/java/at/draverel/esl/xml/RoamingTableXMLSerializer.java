/*
 * Converts a roaming table to and from a single XML document. The document has a roaming-table
 * root carrying protocol, timing, acceptance, encryption and key settings, a channel-table list of
 * access-point-to-channel entries, and a roaming-assignments list of per-label entries. toXML
 * writes the root attributes and hands the two lists to private builders. parseXML reverses this:
 * it reads the root attributes, using defaults for the optional ones, then collects the
 * channel-entry and roaming elements. Parsing needs a LabelTypeMapping to supply a label type when
 * a roaming element has none, and it wraps every runtime failure in SerializeException.
 */
package at.draverel.esl.xml;

import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.core.labeltype.LabelTypeMapping;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.core.security.Pin;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.ChannelTableEntry;
import at.draverel.esl.wireless.RoamingAssignment;
import at.draverel.esl.wireless.RoamingTable;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XML serializer for the roaming table.
 */
public class RoamingTableXMLSerializer implements XMLSerializer<RoamingAssignment> {

  private final XMLToolkit xmlToolkit;

  /**
   * Initializes a new RoamingTableXMLSerializer object.
   */
  public RoamingTableXMLSerializer() throws InitializationException {
    xmlToolkit = new XMLToolkit();
  }

  /**
   * Creates a new XML document containing the given roaming table.
   */
  public Document toXML(RoamingTable roamingTable)
  {
    Document document = xmlToolkit.newDocument();

    Element root = document.createElement("roaming-table");
    root.setAttribute("protocol-id", Integer.toString(roamingTable.getProtocolId()));
    root.setAttribute("valid-for-minutes", Integer.toString(roamingTable.getValidTimeInMinutes()));
    root.setAttribute("ping-interval", Integer.toString(roamingTable.getPingIntervalInMinutes()));
    root.setAttribute("accept-all-labels", Boolean.toString(roamingTable.isAcceptAllLabels()));
    // These two flags are written only when they differ from the defaults that parseXML assumes
    // when they are absent (false for encryption, true for blacklisted labels). A table with
    // default flags therefore round-trips without either attribute.
    if (roamingTable.isEncryptionRequired()) {
      root.setAttribute("encryption-required", Boolean.toString(true));
    }
    if (!roamingTable.isAllowBlacklistedLabels()) {
      root.setAttribute("allow-blacklisted-labels", Boolean.toString(false));
    }
    // With no key, no network-key attribute is written, and parsing then substitutes
    // Key.emptyKey().
    if (roamingTable.hasKey()) {
      root.setAttribute("network-key", roamingTable.getKey().toBase64());
    }

    // The channel table comes before the assignments, but parsing does not rely on this order
    // because it searches by tag name.
    Element channelTableElement = channelTableToXML(document, roamingTable.getChannelTable());
    root.appendChild(channelTableElement);

    Element roamingAssignmentsElement = roamingAssignmentsToXML(document, roamingTable.getRoamingAssignments());
    root.appendChild(roamingAssignmentsElement);

    document.appendChild(root);
    return document;
  }

  private Element channelTableToXML(Document document, Collection<ChannelTableEntry> channelTable)
  {
    Element list = document.createElement("channel-table");

    for (ChannelTableEntry channelTableEntry : channelTable)
    {
      Element channelElement = document.createElement("channel-entry");
      channelElement.setAttribute("access-point", Integer.toString(channelTableEntry.getAccessPointId()));
      // Only the channel's numeric id is stored; parseChannelTable rebuilds the channel from that
      // text with WirelessChannel.fromString.
      channelElement.setAttribute("channel", Integer.toString(channelTableEntry.getWirelessChannel().getChannelId()));

      list.appendChild(channelElement);
    }

    return list;
  }

  private Element roamingAssignmentsToXML(Document document, Collection<RoamingAssignment> roamingAssignments)
  {
    Element list = document.createElement("roaming-assignments");

    for (RoamingAssignment roamingAssignment : roamingAssignments)
    {
      Element roamingElement = document.createElement("roaming");
      roamingElement.setAttribute("address", roamingAssignment.getAddress().toString());
      roamingElement.setAttribute("type", roamingAssignment.getLabelType().toString());
      // The pin and access point are optional. An unassigned label has no access-point attribute
      // and is read back with access point 0, and a label without a pin is read back with a null
      // pin.
      if (roamingAssignment.hasPin()) {
        roamingElement.setAttribute("pin", roamingAssignment.getPin().toBase64());
      }
      if (roamingAssignment.isAssigned()) {
        roamingElement.setAttribute("access-point", Integer.toString(roamingAssignment.getAccessPointId()));
      }
      list.appendChild(roamingElement);
    }

    return list;
  }

  /**
   * Parses the given xml input stream and creates a new <code>RoamingTable</code> object.
   */
  public RoamingTable parseXML(InputStream xmlInputStream, LabelTypeMapping labelTypeMapping) throws SerializeException
  {
    // The try also covers reading the root, so malformed attribute values anywhere in the document
    // surface as SerializeException.
    try {
      Element root = xmlToolkit.getDocumentRootFromInputStream(xmlInputStream);

      // protocol-id is optional and defaults to 0. valid-for-minutes and ping-interval are
      // required: if either is missing, parseInt fails and the whole parse ends in
      // SerializeException.
      int protocolId = root.hasAttribute("protocol-id") ? Integer.parseInt(root.getAttribute("protocol-id")) : 0;
      int validTimeInMinutes = Integer.parseInt(root.getAttribute("valid-for-minutes"));
      int pingIntervalInMinutes = Integer.parseInt(root.getAttribute("ping-interval"));
      // Boolean.parseBoolean yields true only for "true" in any letter case. For example,
      // allow-blacklisted-labels="yes" reads as false, even though an absent attribute defaults to
      // true.
      boolean acceptAllLabels = root.hasAttribute("accept-all-labels") ? Boolean.parseBoolean(root.getAttribute("accept-all-labels")) : false;
      boolean encryptionRequired = root.hasAttribute("encryption-required") ? Boolean.parseBoolean(root.getAttribute("encryption-required")) : false;
      boolean allowBlacklistedLabels = root.hasAttribute("allow-blacklisted-labels") ? Boolean.parseBoolean(root.getAttribute("allow-blacklisted-labels")) : true;
      Key key = root.hasAttribute("network-key") ? Key.fromBase64(root.getAttribute("network-key")) : Key.emptyKey();

      Collection<ChannelTableEntry> channelTable = parseChannelTable(root);

      Collection<RoamingAssignment> roamingAssignments = parseRoamingAssignments(labelTypeMapping, root);

      return new RoamingTable(protocolId, validTimeInMinutes, pingIntervalInMinutes, channelTable, roamingAssignments,
              acceptAllLabels, encryptionRequired, allowBlacklistedLabels, key);

    } catch (RuntimeException exc) {
      throw new SerializeException(exc);
    }
  }

  /**
   * Parses the channel table from the given root element.
   */
  private Collection<ChannelTableEntry> parseChannelTable(Element root) throws NumberFormatException,
    ArrayIndexOutOfBoundsException
  {
    // getElementsByTagName searches all descendants, so channel-entry elements are collected
    // wherever they sit under the root, not only inside channel-table.
    NodeList nodes = root.getElementsByTagName("channel-entry");
    Collection<ChannelTableEntry> channelTable = new ArrayList<>(nodes.getLength());

    for (int index = 0; index < nodes.getLength(); index++)
    {
      Element channelElement = (Element) nodes.item(index);

      int accessPointId = Integer.parseInt(channelElement.getAttribute("access-point"));
      WirelessChannel wirelessChannel = WirelessChannel.fromString(channelElement.getAttribute("channel"));

      channelTable.add(new ChannelTableEntry(accessPointId, wirelessChannel));
    }

    return channelTable;
  }

  /**
   * Parses the roaming assignments from the given root element.
   */
  private Collection<RoamingAssignment> parseRoamingAssignments(LabelTypeMapping labelTypeMapping, Element root) throws NumberFormatException
  {
    NodeList nodes = root.getElementsByTagName("roaming");
    Collection<RoamingAssignment> roamingAssignments = new ArrayList<>(nodes.getLength());

    for (int index = 0; index < nodes.getLength(); index++)
    {
      Element roamingElement = (Element) nodes.item(index);

      Address address = Address.fromString(roamingElement.getAttribute("address"));
      // The address is parsed first because the label type fallback looks up the mapping by this
      // address.
      LabelType labelType = parseLabelType(labelTypeMapping, address, roamingElement.getAttribute("type"));
      int accessPointId = roamingElement.hasAttribute("access-point") ? Integer.parseInt(roamingElement.getAttribute("access-point")) : 0;

      Pin pin = roamingElement.hasAttribute("pin") ? Pin.fromBase64(roamingElement.getAttribute("pin")) : null;

      roamingAssignments.add(new RoamingAssignment(address, pin, labelType, accessPointId));
    }

    return roamingAssignments;
  }

  /**
   * Uses the explicit type if present, otherwise looks the type up by the label's hardware address.
   */
  private LabelType parseLabelType(LabelTypeMapping labelTypeMapping, Address address, String typeString)
  {
    // Example: a roaming element with an address but no type attribute, or an empty one, gets its
    // type from labelTypeMapping by hardware address. An explicit type is parsed directly and the
    // mapping is not consulted.
    if (typeString == null || typeString.isEmpty())
    {
      return labelTypeMapping.getTypeForLabelId(address.getHardwareAddress());
    }
    else
    {
      return LabelType.fromString(typeString);
    }
  }
}

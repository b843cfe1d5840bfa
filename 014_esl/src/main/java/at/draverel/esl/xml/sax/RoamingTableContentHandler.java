/*
 * Builds a RoamingTable from SAX events: startElement copies the roaming-table element's
 * attributes into fields, creates the channel and assignment lists when their container elements
 * open, and adds one entry for each channel-entry or roaming element; endDocument then combines
 * all collected fields into the result. Missing optional attributes fall back to fixed defaults,
 * and roaming elements without a type take theirs from the injected label type mapping. The fields
 * are not reset at document start, so each instance is meant for one parse.
 */
package at.draverel.esl.xml.sax;

import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.core.labeltype.LabelTypeMapping;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.core.security.Pin;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.ChannelTableEntry;
import at.draverel.esl.wireless.RoamingAssignment;
import at.draverel.esl.wireless.RoamingTable;
import at.draverel.esl.wireless.SyncProfile;
import at.draverel.toolkit.xml.sax.AbstractSAXContentHandler;

import java.util.ArrayList;
import java.util.Collection;

import joptsimple.internal.Strings;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class RoamingTableContentHandler extends AbstractSAXContentHandler<RoamingTable>
{
    /**
     * Consulted only for roaming elements that carry no type attribute.
     */
    private final LabelTypeMapping labelTypeMapping;
    /**
     * Null until a channel-table element opens; each such element starts a fresh list, and
     * channel-entry elements must follow it, otherwise add() is called on null.
     */
    private Collection<ChannelTableEntry> channelTable;
    private Collection<RoamingAssignment> roamingAssignments;

    private int protocolId;
    private int validTimeInMinutes;
    private int pingIntervalInMinutes;
    private boolean acceptAllLabels;
    private boolean encryptionRequired;
    private boolean allowBlacklistedLabels;
    private Key key;
    private SyncProfile syncProfile;

    public RoamingTableContentHandler(LabelTypeMapping labelTypeMapping)
    {
        this.labelTypeMapping = labelTypeMapping;
    }

    @Override
    public void onStartDocument()
    {
        // NOP
    }

    @Override
    public void setDocumentLocator(Locator locator)
    {
        // NOP
    }

    @Override
    public void endDocument()
        throws SAXException
    {
        // Passes the fields exactly as collected; a document without channel-table or
        // roaming-assignments elements leaves those lists null.
        result = new RoamingTable(protocolId, validTimeInMinutes, pingIntervalInMinutes, channelTable, roamingAssignments, acceptAllLabels, encryptionRequired, allowBlacklistedLabels, key, syncProfile);
    }

    @Override
    public void startPrefixMapping(String prefix, String uri)
        throws SAXException
    {
        // NOP
    }

    @Override
    public void endPrefixMapping(String prefix)
        throws SAXException
    {
        // NOP
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
        throws SAXException
    {
        if (localName.equals("roaming-table"))
        {
            protocolId = parseInteger(atts.getValue("protocol-id"), 0);
            // These two attributes have no default: if one is missing, Integer.valueOf receives
            // null and throws NumberFormatException.
            pingIntervalInMinutes = Integer.valueOf(atts.getValue("ping-interval")); // TODO exception with null check
            validTimeInMinutes = Integer.valueOf(atts.getValue("valid-for-minutes")); // TODO exception with null check
            acceptAllLabels = parseBoolean(atts.getValue("accept-all-labels"), false);
            encryptionRequired = parseBoolean(atts.getValue("encryption-required"), false);
            // Unlike the other flags, this one defaults to true. Boolean.parseBoolean treats
            // anything but a case-insensitive "true" as false, so a value of "yes" yields false.
            allowBlacklistedLabels = parseBoolean(atts.getValue("allow-blacklisted-labels"), true);
            key = parseKey(atts.getValue("network-key"));
            syncProfile = SyncProfile.fromString(atts.getValue("sync-profile"));
        }
        else if (localName.equals("channel-table"))
        {
            channelTable = new ArrayList<ChannelTableEntry>();
        }
        else if (localName.equals("channel-entry"))
        {
            // An absent access-point attribute maps to id 0.
            int accessPointId = parseAccessPointId(atts.getValue("access-point"));
            WirelessChannel channel = WirelessChannel.fromString(atts.getValue("channel")); // TODO exception with null check
            channelTable.add(new ChannelTableEntry(accessPointId, channel));
        }
        else if (localName.equals("roaming-assignments"))
        {
            roamingAssignments = new ArrayList<RoamingAssignment>();
        }
        else if (localName.equals("roaming"))
        {
            Address address = Address.fromString(atts.getValue("address")); // TODO exception with null check
            // An explicit type attribute wins; otherwise the type is looked up in the mapping by
            // the address's hardware address.
            LabelType labelType = parseLabelType(labelTypeMapping, address, atts.getValue("type"));
            int accessPointId = parseAccessPointId(atts.getValue("access-point"));
            // A missing pin stays null in the assignment, whereas a missing network key becomes
            // Key.emptyKey().
            Pin pin = parsePin(atts.getValue("pin"));
            roamingAssignments.add(new RoamingAssignment(address, pin, labelType, accessPointId));
        }
    }

    private int parseInteger(String value, int defaultValue)
    {
        // Empty and absent values both take the default; non-numeric text such as "5m" throws
        // NumberFormatException, which RoamingTableSAXXMLSerializer rethrows as a
        // SerializeException.
        return Strings.isNullOrEmpty(value) ? defaultValue : Integer.parseInt(value);
    }

    private boolean parseBoolean(String value, boolean defaultValue)
    {
        return Strings.isNullOrEmpty(value) ? defaultValue : Boolean.parseBoolean(value);
    }

    private LabelType parseLabelType(LabelTypeMapping labelTypeMapping, Address address, String typeString)
    {
        return Strings.isNullOrEmpty(typeString)
                ? labelTypeMapping.getTypeForLabelId(address.getHardwareAddress())
                : LabelType.fromString(typeString);
    }

    private Key parseKey(String keyBase64)
    {
        return Strings.isNullOrEmpty(keyBase64) ? Key.emptyKey() : Key.fromBase64(keyBase64);
    }

    private Pin parsePin(String pinBase64)
    {
        return Strings.isNullOrEmpty(pinBase64) ? null : Pin.fromBase64(pinBase64);
    }

    private int parseAccessPointId(String accessPointIdString)
    {
        return Strings.isNullOrEmpty(accessPointIdString) ? 0 : Integer.valueOf(accessPointIdString);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
        throws SAXException
    {
        // NOP
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length)
        throws SAXException
    {
        // NOP
    }

    @Override
    public void processingInstruction(String target, String data)
        throws SAXException
    {
        // NOP
    }

    @Override
    public void skippedEntity(String name)
        throws SAXException
    {
        // NOP
    }
}

/*
 * Builds a RoamingTable from a roaming-table XML document read by SAX. startElement copies the
 * root element's attributes into fields, creates each list when its container element opens, and
 * adds one entry per child element. endDocument then builds the result from whatever those fields
 * hold. Only start tags carry data; every other callback does nothing.
 */
package at.draverel.esl.xml.sax;

import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.core.labeltype.LabelType;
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

public class RoamingTableContentHandler extends AbstractSAXContentHandler<RoamingTable> {

	/**
	 * Created when the channel-table element opens; stays null if that element never appears, and
	 * is passed to RoamingTable as null.
	 */
	private Collection<ChannelTableEntry> channelTable;
	/**
	 * Created when the roaming-assignments element opens; stays null if that element never
	 * appears.
	 */
	private Collection<RoamingAssignment> roamingAssignments;

	private int protocolId;
	private int validTimeInMinutes;
	private int pingIntervalInMinutes;
	private boolean acceptAllLabels;
	private boolean encryptionRequired;
	private boolean allowBlacklistedLabels;
	private Key key;
	private SyncProfile syncProfile;
	
	@Override
	public void setDocumentLocator(Locator locator) {
		// do nothing
	}

	@Override
	public void onStartDocument() {
		// do nothing
	}

	@Override
	public void endDocument() throws SAXException {
		// Built once at the end from whatever the fields hold. With no roaming-table element, the
		// ints are 0, the booleans false, and key and syncProfile null.
		result = new RoamingTable(protocolId, validTimeInMinutes, pingIntervalInMinutes, channelTable, roamingAssignments,
				acceptAllLabels, encryptionRequired, allowBlacklistedLabels, key, syncProfile);
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		// do nothing
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
		// do nothing
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if (localName.equals("roaming-table")) {
			// protocol-id is optional and defaults to 0, but a non-numeric value still throws
			// NumberFormatException.
			protocolId = parseInteger(atts.getValue("protocol-id"), 0);
            // ping-interval and valid-for-minutes have no default, so a missing or non-numeric
            // value makes Integer.valueOf throw NumberFormatException.
            pingIntervalInMinutes = Integer.valueOf(atts.getValue("ping-interval"));
			validTimeInMinutes = Integer.valueOf(atts.getValue("valid-for-minutes"));
			acceptAllLabels = parseBoolean(atts.getValue("accept-all-labels"), false);
			encryptionRequired = parseBoolean(atts.getValue("encryption-required"), false);
			// Unlike the other flags, this one defaults to true when the attribute is absent or
			// empty.
			allowBlacklistedLabels = parseBoolean(atts.getValue("allow-blacklisted-labels"), true);
			key = parseKey(atts.getValue("network-key"));
			// The raw attribute, even null, goes straight to SyncProfile.fromString, with no empty
			// check.
			syncProfile = parseSyncProfile(atts.getValue("sync-profile"));
		} else if (localName.equals("channel-table")) {
			channelTable = new ArrayList<ChannelTableEntry>();
		} else if (localName.equals("channel-entry")) {
			int accessPointId = parseAccessPointId(atts.getValue("access-point"));
			WirelessChannel channel = WirelessChannel.fromString(atts.getValue("channel"));
			// Requires an earlier channel-table element to have created the list; otherwise add
			// fails with NullPointerException.
			channelTable.add(new ChannelTableEntry(accessPointId, channel));
		} else if (localName.equals("roaming-assignments")) {
			roamingAssignments = new ArrayList<RoamingAssignment>();
		} else if (localName.equals("roaming")) {
			Address address = Address.fromString(atts.getValue("address"));
			LabelType labelType = parseLabelType(atts.getValue("type"));
			int accessPointId = parseAccessPointId(atts.getValue("access-point"));
			// type and pin become null when absent, and access-point becomes 0.
			Pin pin = parsePin(atts.getValue("pin"));
			// Requires an earlier roaming-assignments element to have created the list.
			roamingAssignments.add(new RoamingAssignment(address, pin, labelType, accessPointId));
		}
	}
	
	private int parseInteger(String value, int defaultValue) {
		return Strings.isNullOrEmpty(value) ? defaultValue : Integer.parseInt(value);
	}

	private boolean parseBoolean(String value, boolean defaultValue) {
		// Boolean.parseBoolean gives true only for "true" in any letter case, so a value such as
		// "yes" gives false rather than the default.
		return Strings.isNullOrEmpty(value) ? defaultValue : Boolean.parseBoolean(value);
	}

	private LabelType parseLabelType(String typeString) {
		return Strings.isNullOrEmpty(typeString) ? null : LabelType.fromString(typeString);
	}

	private Key parseKey(String keyBase64) {
		// An absent or empty network-key gives Key.emptyKey() instead of null, so the table always
		// gets a Key object from the root element.
		return Strings.isNullOrEmpty(keyBase64) ? Key.emptyKey() : Key.fromBase64(keyBase64);
	}

	private Pin parsePin(String pinBase64) {
		return Strings.isNullOrEmpty(pinBase64) ? null : Pin.fromBase64(pinBase64);
	}

	private int parseAccessPointId(String accessPointIdString) {
		// Unlike parseInteger, this one is fixed to a default of 0.
		return Strings.isNullOrEmpty(accessPointIdString) ? 0 : Integer.valueOf(accessPointIdString);
	}

	private SyncProfile parseSyncProfile(String value) {
		return SyncProfile.fromString(value);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// do nothing
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		// do nothing
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException {
		// do nothing
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
		// do nothing
	}

}

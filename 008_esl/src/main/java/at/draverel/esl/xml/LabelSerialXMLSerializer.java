/*
 * Parses a status report for labels into LabelInfo records, one per element child of the document
 * root. For each child it reads the serial and connection status unconditionally, plus a set of
 * optional values, each converted from text to its type. It then builds a LabelInfo from the
 * serial and fills in the rest through setters. Only parsing is provided; nothing is written back
 * to XML.
 */
package at.draverel.esl.xml;

import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.SyncQuality;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.type.LabelErrors;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.joda.time.DateTime;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helper to parse XML entries describing the status of labels.
 * 
 */
public class LabelSerialXMLSerializer {

	private final XMLToolkit toolkit;

	public LabelSerialXMLSerializer() throws InitializationException {
		this.toolkit = new XMLToolkit();
	}

	public Collection<LabelInfo> parseXML(final InputStream inputStream) throws SerializeException {

		final Collection<LabelInfo> result = new ArrayList<LabelInfo>();

		final Element root = this.toolkit.getDocumentRootFromInputStream(inputStream);

		// getChildNodes covers direct children only and includes whitespace and text nodes, which
		// the instanceof check skips. Each remaining element is treated as one label entry,
		// whatever its name.
		final NodeList xmlNodes = root.getChildNodes();
		for (int i = 0; i < xmlNodes.getLength(); i++) {
			final Node xmlNode = xmlNodes.item(i);
			if (xmlNode instanceof Element) {
				final Element xmlElement = (Element) xmlNodes.item(i);
				// LabelSerial and ConnectionStatus have no presence check, so every entry must
				// contain them. For each value the first matching descendant wins, and the serial
				// must parse as a long: 42 yields LabelId(42).
				final long serial = Long.valueOf(xmlElement.getElementsByTagName("LabelSerial").item(0).getTextContent());
				// Enum texts are upper-cased before valueOf, so lower- or mixed-case values match
				// the constant names; an unknown name throws IllegalArgumentException.
				final ConnectionStatus status = ConnectionStatus.valueOf(xmlElement.getElementsByTagName("ConnectionStatus")
						.item(0).getTextContent().toUpperCase());
				// A missing PowerStatus falls back to the UNKNOWN constant. The other optional
				// values stay null when their element is absent.
				final PowerStatus ps = PowerStatus.valueOf(xmlElement.getElementsByTagName("PowerStatus").getLength() > 0 ? xmlElement
						.getElementsByTagName("PowerStatus").item(0).getTextContent().toUpperCase() : "UNKNOWN");
				final Integer rssi = xmlElement.getElementsByTagName("RSSI").getLength() > 0 ? Integer.valueOf(xmlElement
						.getElementsByTagName("RSSI").item(0).getTextContent()) : null;
				final Integer lqi = xmlElement.getElementsByTagName("LQI").getLength() > 0 ? Integer.valueOf(xmlElement
						.getElementsByTagName("LQI").item(0).getTextContent()) : null;
				final Version fv = xmlElement.getElementsByTagName("FirmwareVersion").getLength() > 0 ? Version
						.fromString(xmlElement.getElementsByTagName("FirmwareVersion").item(0).getTextContent()) : null;
				final SyncQuality sq = xmlElement.getElementsByTagName("SyncQuality").getLength() > 0 ? SyncQuality
						.valueOf(xmlElement.getElementsByTagName("SyncQuality").item(0).getTextContent().toUpperCase()) : null;
				// LabelErrors text is passed to valueOf as-is, without the upper-casing applied to
				// the enum values above.
				final LabelErrors le = xmlElement.getElementsByTagName("LabelErrors").getLength() > 0 ? LabelErrors
						.valueOf(xmlElement.getElementsByTagName("LabelErrors").item(0).getTextContent()) : null;
				// CurrentPage is parsed as an int first and then mapped through Page.valueOf.
				final Page cp = xmlElement.getElementsByTagName("CurrentPage").getLength() > 0 ? Page.valueOf(Integer.valueOf(xmlElement
						.getElementsByTagName("CurrentPage").item(0).getTextContent()).intValue()) : null;
				final Integer apId = xmlElement.getElementsByTagName("AccessPointId").getLength() > 0 ? Integer.valueOf(xmlElement
						.getElementsByTagName("AccessPointId").item(0).getTextContent()) : null;
				// WakeupTime is parsed by Joda-Time DateTime.parse, which expects ISO-8601 text.
				final DateTime wakeup = xmlElement.getElementsByTagName("WakeupTime").getLength() > 0 ? DateTime
						.parse(xmlElement.getElementsByTagName("WakeupTime").item(0).getTextContent()) : null;

				final LabelInfo labelInfo = new LabelInfo(new LabelId(serial), null, new HashSet<String>());
				labelInfo.setConnectionStatus(status);
				labelInfo.setPowerStatus(ps);
				labelInfo.setRssi(rssi);
				labelInfo.setLqi(lqi);
				labelInfo.setFirmwareVersion(fv);
				labelInfo.setSyncQuality(sq);
				labelInfo.setLabelErrors(le);
				labelInfo.setCurrentPage(cp);
				labelInfo.setAccessPointId(apId);
				labelInfo.setWakeupTime(wakeup);

				result.add(labelInfo);
			}
		}

		return result;
	}
}

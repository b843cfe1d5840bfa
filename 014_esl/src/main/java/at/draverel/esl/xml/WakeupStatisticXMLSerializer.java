/*
 * Builds and parses wakeup-statistic elements, each describing one label's last contact with an
 * access point. wakeupStatisticToXML returns a detached element, and callers take the owning
 * document from newDocument and append the element themselves. Before appending, callers may add a
 * relative time with updateTime or a connection attribute with updateConnectionStatus, or strip
 * the two key flags with removeNewFields. parseXML reads every wakeup-statistic element below the
 * root against one shared reference time. Labels with a zero count carry only address, access
 * point and count, both when written and when parsed.
 */
package at.draverel.esl.xml;

import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.Page;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.SyncQuality;
import at.draverel.esl.type.LabelErrors;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WakeupStatisticXMLSerializer implements
		XMLSerializer<WakeupStatistic> {

	private final XMLToolkit xmlToolkit;

	public WakeupStatisticXMLSerializer() throws InitializationException {
		xmlToolkit = new XMLToolkit();
	}

	public Element wakeupStatisticToXML(Document document,
			WakeupStatistic wakeupStatistic) {
		Element element = document.createElement("wakeup-statistic");
		element.setAttribute("address", wakeupStatistic.getLabelAddress()
				.toString());
		element.setAttribute("access-point",
				Integer.toString(wakeupStatistic.getAccessPointId()));
		element.setAttribute("count",
				Long.toString(wakeupStatistic.getWakeupCount()));

		// Detail attributes are written only for labels that woke at least once; with a count of
		// zero none of the detail getters is called.
		if (wakeupStatistic.getWakeupCount() > 0L) {
			// The absolute formatted time is written here, but the parser ignores it and reads
			// time-relative instead.
			element.setAttribute("time", xmlToolkit.formatTime(wakeupStatistic
					.getLastPingReplyTime()));
			element.setAttribute("firmware", wakeupStatistic
					.getFirmwareVersion().getVersionString());
			element.setAttribute("sync-quality", Integer.toString(wakeupStatistic
					.getSyncQuality().getSyncQualityValue()));
			element.setAttribute("power-status", wakeupStatistic
					.getPowerStatus().toString());
			element.setAttribute("key-unset", Boolean.toString(wakeupStatistic
					.isKeyUnset()));
			element.setAttribute("keys-not-programmed",
					Boolean.toString(wakeupStatistic.areKeysNotProgrammed()));
			element.setAttribute("page", wakeupStatistic.getCurrentPage()
					.getPageString());
			element.setAttribute("error-code",
					Integer.toString(wakeupStatistic.getLabelErrors().getErrorCode()));
			element.setAttribute("rssi",
					Integer.toString(wakeupStatistic.getLastRssi()));
			element.setAttribute("lqi",
					Integer.toString(wakeupStatistic.getLastLqi()));
			element.setAttribute("sync",
					wakeupStatistic.getSyncQuality().getSyncQualityLevel().toString());
		}

		return element;
	}

	/**
	 * Adds time-relative, the toolkit's offset between now and the last wakeup; nothing is written
	 * when lastWakeupTime is null. The parser needs this attribute for every entry with a positive
	 * count, so such entries parse only after this call.
	 */
	public void updateTime(Element element, DateTime lastWakeupTime, DateTime now) {
		if (lastWakeupTime != null) {
			element.setAttribute("time-relative", Long
					.toString(xmlToolkit.getRelativeTime(now, lastWakeupTime)));
		}
	}

	public void updateConnectionStatus(Element element, ConnectionStatus connectionStatus) {
		element.setAttribute("connection", connectionStatus.toString());
	}

	/**
	 * After removal the parser reads both key flags as false, because Boolean.valueOf gives false
	 * for an absent attribute. An element with a shelf-mounted attribute is unaffected, since that
	 * attribute takes precedence.
	 */
	public void removeNewFields(Element element) {
        element.removeAttribute("key-unset");
        element.removeAttribute("keys-not-programmed");
    }

	public Document newDocument() {
		return xmlToolkit.newDocument();
	}

	public Collection<WakeupStatistic> parseXML(InputStream xmlInputStream)
			throws SerializeException
	{
		Element root = xmlToolkit
				.getDocumentRootFromInputStream(xmlInputStream);
		NodeList nodes = root.getElementsByTagName("wakeup-statistic");
		Collection<WakeupStatistic> wakeupStatistics = new ArrayList<WakeupStatistic>(
				nodes.getLength());
		// Taken once, so that every entry's relative time is converted against the same instant.
		DateTime now = DateTime.now();

		for (int index = 0; index < nodes.getLength(); ++index) {
			try {
				WakeupStatistic wakeupStatistic = parseWakeupStatisticFromXML(
						(Element) nodes.item(index), now);
				wakeupStatistics.add(wakeupStatistic);
			}

			catch (RuntimeException exc) {
				throw new SerializeException(exc);
			}
		}

		return wakeupStatistics;
	}

	private WakeupStatistic parseWakeupStatisticFromXML(Element element,
			DateTime now) throws NumberFormatException
	{
		Address labelAddress = Address.fromString(element
				.getAttribute("address"));
		int accessPointId = Integer.parseInt(element
				.getAttribute("access-point"));
		long wakeupCount = Long.parseLong(element.getAttribute("count"));

		// Mirrors the writer: with a positive count every detail attribute is read and required,
		// while with zero or a negative count only the two-argument constructor is used.
		if (wakeupCount > 0L) {
			DateTime pingReplyTime = xmlToolkit.getLocalTimeFromRelativeTime(
					now, Long.parseLong(element.getAttribute("time-relative")));
			Version firmwareVersion = Version.fromString(element
					.getAttribute("firmware"));
			SyncQuality syncQuality = SyncQuality.valueOf(element
					.getAttribute("sync-quality"));
			PowerStatus powerStatus = PowerStatus.valueOf(element
					.getAttribute("power-status"));

            boolean keyUnset;
            boolean keysNotProgrammed;

            // A shelf-mounted attribute, when present, takes precedence: its value becomes
            // keyUnset and keysNotProgrammed is set to false, whatever key-unset or
            // keys-not-programmed say.
            if (element.hasAttribute("shelf-mounted")) {
                keyUnset = Boolean.valueOf(element.getAttribute("shelf-mounted"));
                keysNotProgrammed = false;
            }
            else {
                keyUnset = Boolean.valueOf(element.getAttribute("key-unset"));
                keysNotProgrammed = Boolean.valueOf(element.getAttribute("keys-not-programmed"));
            }

			Page currentPage = Page.fromString(element.getAttribute("page"));
			LabelErrors errorCode = LabelErrors.valueOf(element
					.getAttribute("error-code"));
			int rssi = Integer.parseInt(element.getAttribute("rssi"));
			int linkQuality = Integer.parseInt(element.getAttribute("lqi"));

			return new WakeupStatistic(labelAddress, accessPointId, wakeupCount,
                    pingReplyTime, pingReplyTime, firmwareVersion, syncQuality, powerStatus,
                    keyUnset, keysNotProgrammed, currentPage, errorCode, rssi, linkQuality);
		}

		else {
			return new WakeupStatistic(labelAddress, accessPointId);
		}
	}

}

/*
 * Turns label wakeup statistics into "wakeup-statistic" elements and parses them back. Writing is
 * split into steps that the caller applies to a document from newDocument. wakeupStatisticToXML
 * writes the stored fields, updateTime adds "time-relative", updateConnectionStatus adds
 * "connection", and removeNewFields drops the two key flags. The parser takes the ping time only
 * from "time-relative", measured against one "now" per call. An element with a positive count
 * therefore needs updateTime before it can be read back.
 */
package at.draverel.esl.xml;

import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.Page;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.SyncQuality;
import at.draverel.esl.type.LabelErrors;
import at.draverel.esl.type.ProtocolId;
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

public class WakeupStatisticXMLSerializer implements XMLSerializer<WakeupStatistic> {

    private final XMLToolkit    xmlToolkit;

    public WakeupStatisticXMLSerializer() throws InitializationException {

        super();
        xmlToolkit = new XMLToolkit();
    }

    /**
     * Returns a detached element. The absolute "time" attribute written below is never read by
     * parseXML, which relies on "time-relative".
     */
    public Element wakeupStatisticToXML(Document document, WakeupStatistic wakeupStatistic) {

        Element element = document.createElement("wakeup-statistic");

        element.setAttribute("address", wakeupStatistic.getLabelAddress().toString());
        element.setAttribute("access-point", Integer.toString(wakeupStatistic.getAccessPointId()));
        element.setAttribute("count", Long.toString(wakeupStatistic.getWakeupCount()));

        // Only add those available when wakeups greater than zero
        if (wakeupStatistic.getWakeupCount() > 0) {

            // The same count > 0 test in parseWakeupStatisticFromXML decides whether these
            // attributes are read, so zero-count elements carry only address, access point and
            // count.
            element.setAttribute("time", xmlToolkit.formatTime(wakeupStatistic.getLastPingReplyTime()));

            element.setAttribute("firmware", wakeupStatistic.getFirmwareVersion().getVersionString());
            // The parser reads sync quality only from this numeric attribute, via
            // SyncQuality.valueOf; the "sync" level written below is output only.
            element.setAttribute("sync-quality", Integer.toString(wakeupStatistic.getSyncQuality().getSyncQualityValue()));
            element.setAttribute("power-status", wakeupStatistic.getPowerStatus().toString());

            element.setAttribute("key-unset", Boolean.toString(wakeupStatistic.isKeyUnset()));
            element.setAttribute("keys-not-programmed", Boolean.toString(wakeupStatistic.areKeysNotProgrammed()));

            element.setAttribute("page", wakeupStatistic.getCurrentPage().getPageString());
            // The numeric code is parsed back with LabelErrors.valueOf.
            element.setAttribute("error-code", Integer.toString(wakeupStatistic.getLabelErrors().getErrorCode()));

            element.setAttribute("rssi", Integer.toString(wakeupStatistic.getLastRssi()));
            element.setAttribute("lqi", Integer.toString(wakeupStatistic.getLastLqi()));

            element.setAttribute("sync", wakeupStatistic.getSyncQuality().getSyncQualityLevel().toString());
        }

        return element;
    }

    /**
     * Adds the offset between now and the last wakeup, as computed by XMLToolkit.getRelativeTime.
     * With a null last wakeup no attribute is added, and a positive-count element then fails to
     * parse.
     */
    public void updateTime(Element element, DateTime lastWakeupTime, DateTime now) {

        // Only add the relative time when a last wakeup time is known
        if (lastWakeupTime != null) {
            element.setAttribute("time-relative", Long.toString(xmlToolkit.getRelativeTime(now, lastWakeupTime)));
        }
    }

    /**
     * Output only; parseXML ignores "connection".
     */
    public void updateConnectionStatus(Element element, ConnectionStatus status) {
        element.setAttribute("connection", status.toString());
    }

    /**
     * After removal the parser sees "" for both flags, and Boolean.valueOf("") is false.
     */
    public void removeNewFields(Element element) {
        element.removeAttribute("key-unset");
        element.removeAttribute("keys-not-programmed");
    }

    public Document newDocument() {
        
        return xmlToolkit.newDocument();
    }

    /**
     * Parses every "wakeup-statistic" descendant; the first failing element aborts the call with
     * SerializeException.
     */
    public Collection<WakeupStatistic> parseXML(final InputStream xmlInputStream) throws SerializeException {

        final Element root = xmlToolkit.getDocumentRootFromInputStream(xmlInputStream);

        final NodeList nodes = root.getElementsByTagName("wakeup-statistic");

        final Collection<WakeupStatistic> wakeupStatistics = new ArrayList<WakeupStatistic>(nodes.getLength());

        // Taken once, so every relative time in the document is resolved against the same instant.
        final DateTime now = DateTime.now();

        for (int i = 0; i < nodes.getLength(); i++) {

            WakeupStatistic wakeupStatistic;
            try {
                wakeupStatistic = parseWakeupStatisticFromXML((Element) nodes.item(i), now);
            } catch (RuntimeException exc) {
                throw new SerializeException(exc);
            }
            wakeupStatistics.add(wakeupStatistic);
            
        }

        return wakeupStatistics;
    }

    private WakeupStatistic parseWakeupStatisticFromXML(final Element element, final DateTime now) throws NumberFormatException {

        Address address     = Address.fromString(element.getAttribute("address"));
        int     accessPoint = Integer.parseInt(element.getAttribute("access-point"));
        long    count       = Long.parseLong(element.getAttribute("count"));
        // Any count of zero or less takes the short constructor below, and the detailed attributes
        // are ignored.
        if (count > 0) {

            // Required here: a missing "time-relative" makes Long.parseLong("") throw, and
            // parseXML wraps that.
            DateTime pingReplyTime = xmlToolkit.getLocalTimeFromRelativeTime(now,
                                                                             Long.parseLong(element.getAttribute("time-relative")));
            Version     firmwareVersion  = Version.fromString(element.getAttribute("firmware"));
            SyncQuality syncQuality      = SyncQuality.valueOf(element.getAttribute("sync-quality"));
            PowerStatus powerStatus      = PowerStatus.valueOf(element.getAttribute("power-status"));

            boolean     keyUnset;
            boolean     keysNotProgrammed;
            // If "shelf-mounted" is present, its value becomes keyUnset and keysNotProgrammed is
            // forced to false. Otherwise both flags are read from their own attributes, and a
            // missing attribute counts as false.
            if (element.hasAttribute("shelf-mounted")) {
                // handle the value of "shelf mounted"
                keyUnset = Boolean.valueOf(element.getAttribute("shelf-mounted"));
                keysNotProgrammed = false;
            } else {
                // read the new fields
                keyUnset          = Boolean.valueOf(element.getAttribute("key-unset"));
                keysNotProgrammed = Boolean.valueOf(element.getAttribute("keys-not-programmed"));
            }
            Page        currentPage      = Page.fromString(element.getAttribute("page"));

            LabelErrors labelErrors      = LabelErrors.valueOf(element.getAttribute("error-code"));
            int         lastRssi         = Integer.parseInt(element.getAttribute("rssi"));
            int         lastLqi          = Integer.parseInt(element.getAttribute("lqi"));

            // The protocol is not stored in the XML, so every parsed statistic gets
            // ProtocolId.UNKNOWN.
            return new WakeupStatistic(address, accessPoint, count, pingReplyTime, firmwareVersion, syncQuality, powerStatus,
                                       keyUnset, keysNotProgrammed, currentPage, labelErrors, Integer.valueOf(lastRssi),
                                       Integer.valueOf(lastLqi), ProtocolId.UNKNOWN);
        }
        
        return new WakeupStatistic(address, accessPoint);


    }
}

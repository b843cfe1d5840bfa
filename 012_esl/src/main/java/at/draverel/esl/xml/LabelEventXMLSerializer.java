/*
 * Converts label events between objects and XML. labelEventToXML describes one event as an "event"
 * element for a document the caller supplies. updateTime adds the relative "time-relative"
 * attribute, and parseXML rebuilds events from every "event" element. Parsing takes the time only
 * from "time-relative", not from the absolute "time" attribute, and treats "revision" and
 * "confirmed" as optional. Any runtime failure while reading an element stops the parse with a
 * SerializeException.
 */
package at.draverel.esl.xml;

import at.draverel.esl.core.JoinRequest;
import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LabelEventXMLSerializer implements XMLSerializer<JoinRequest> {

    private final XMLToolkit xmlToolkit;

    public LabelEventXMLSerializer() throws InitializationException {
        xmlToolkit = new XMLToolkit();
    }

    /**
     * Returns the element unattached, so the caller appends it where it belongs. The absolute time
     * is formatted by the toolkit. The revision and the confirmed flag are always written.
     */
    public Element labelEventToXML(final Document document, final LabelEvent labelEvent) {
        Element element = document.createElement("event");
        element.setAttribute("id", labelEvent.getEventId().toString());
        element.setAttribute("address", labelEvent.getLabelAddress().toString());
        element.setAttribute("type", Integer.toString(labelEvent.getEventType()));
        element.setAttribute("data", Integer.toString(labelEvent.getEventData()));
        element.setAttribute("time", xmlToolkit.formatTime(labelEvent.getReceivedTime()));
        element.setAttribute("revision", Integer.toString(labelEvent.getRevision()));
        element.setAttribute("confirmed", Boolean.toString(labelEvent.isConfirmed()));

        return element;
    }

    /**
     * Expresses the time as an offset from now through the toolkit. parseLabelEventFromXML turns
     * that value back into a time against its own now.
     */
    public void updateTime(final Element element, final DateTime time, final DateTime now) {
        element.setAttribute("time-relative", Long.toString(xmlToolkit.getRelativeTime(now, time)));
    }

    public Document newDocument() {
        return xmlToolkit.newDocument();
    }

    public Collection<LabelEvent> parseXML(final InputStream xmlInputStream) throws SerializeException {
        Element root = xmlToolkit.getDocumentRootFromInputStream(xmlInputStream);
        NodeList nodes = root.getElementsByTagName("event");

        Collection<LabelEvent> labelEvents = new ArrayList<>(nodes.getLength());
        // Captured once so that all events share one reference instant for their relative times.
        DateTime now = DateTime.now();
        for (int index = 0; index < nodes.getLength(); index++) {
            try {
                LabelEvent labelEvent = parseLabelEventFromXML((Element) nodes.item(index), now);
                labelEvents.add(labelEvent);
            } catch (RuntimeException exc) {
                throw new SerializeException(exc);
            }
        }
        return labelEvents;
    }

    /**
     * "id" must be a UUID string, and "type", "data" and "time-relative" must be numeric.
     * Otherwise this throws, and parseXML wraps the error.
     */
    private LabelEvent parseLabelEventFromXML(Element element, DateTime now) throws NumberFormatException {
        UUID eventId = UUID.fromString(element.getAttribute("id"));
        Address labelAddress = Address.fromString(element.getAttribute("address"));
        DateTime time = xmlToolkit.getLocalTimeFromRelativeTime(now, Long.parseLong(element.getAttribute("time-relative")));
        int eventType = Integer.parseInt(element.getAttribute("type"));
        int eventData = Integer.parseInt(element.getAttribute("data"));
        // An absent revision defaults to 0.
        int revision = 0;
        if (element.hasAttribute("revision")) {
            revision = Integer.parseInt(element.getAttribute("revision"));
        }
        // An absent confirmed attribute defaults to true. When it is present, parseBoolean gives
        // true only for "true" in any letter case, so "yes" or "1" reads as false.
        boolean confirmed = true;
        if (element.hasAttribute("confirmed")) {
            confirmed = Boolean.parseBoolean(element.getAttribute("confirmed"));
        }
        return new LabelEvent(eventId, labelAddress, time, eventType, eventData, revision, confirmed);
    }
}

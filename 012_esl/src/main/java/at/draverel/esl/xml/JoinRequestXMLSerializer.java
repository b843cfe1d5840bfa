/*
 * Reads join requests from XML and offers helpers for writing them: a new document, formatted
 * times and a relative "time-relative" attribute. For writing, this class itself only sets that
 * time attribute. Parsing walks every "join-request" element and rebuilds each request from its
 * address, access point, relative time and status attributes. Any runtime failure during parsing
 * becomes a SerializeException.
 */
package at.draverel.esl.xml;

import at.draverel.esl.core.JoinRequest;
import at.draverel.esl.core.JoinStatus;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.InitializationException;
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

public class JoinRequestXMLSerializer implements XMLSerializer<JoinRequest> {

    private final XMLToolkit xmlToolkit;

    public JoinRequestXMLSerializer() throws InitializationException {
        xmlToolkit = new XMLToolkit();
    }

    public String formatTime(final DateTime dateTime) {
        return xmlToolkit.formatTime(dateTime);
    }

    /**
     * Stores the join time as an offset from now, computed by the toolkit. This is the same form
     * that parseJoinRequestFromXML turns back into a time through getLocalTimeFromRelativeTime.
     */
    public void updateTime(final Element element, final DateTime joinTime, final DateTime now) {
        element.setAttribute("time-relative", Long.toString(xmlToolkit.getRelativeTime(now, joinTime)));
    }

    public Document newDocument() {
        return xmlToolkit.newDocument();
    }

    public Collection<JoinRequest> parseXML(final InputStream xmlInputStream) throws SerializeException {
        Element root = xmlToolkit.getDocumentRootFromInputStream(xmlInputStream);
        NodeList nodes = root.getElementsByTagName("join-request");

        Collection<JoinRequest> joinRequests = new ArrayList<>(nodes.getLength());
        // Taken once so that every request in the document is resolved against the same reference
        // instant.
        DateTime now = DateTime.now();
        for (int index = 0; index < nodes.getLength(); index++) {
            try {
                JoinRequest joinRequest = parseJoinRequestFromXML((Element) nodes.item(index), now);
                joinRequests.add(joinRequest);
            } catch (RuntimeException exc) {
                throw new SerializeException(exc);
            }
        }
        return joinRequests;
    }

    /**
     * A missing or non-numeric "access-point" or "time-relative" attribute makes this throw
     * NumberFormatException, which parseXML wraps in a SerializeException.
     */
    private JoinRequest parseJoinRequestFromXML(Element element, DateTime now) throws NumberFormatException {
        Address labelAddress = Address.fromString(element.getAttribute("address"));
        int accessPointId = Integer.parseInt(element.getAttribute("access-point"));
        DateTime time = xmlToolkit.getLocalTimeFromRelativeTime(now, Long.parseLong(element.getAttribute("time-relative")));
        JoinStatus joinStatus = JoinStatus.valueOf(element.getAttribute("status"));

        return new JoinRequest(labelAddress, accessPointId, time, joinStatus);
    }
}

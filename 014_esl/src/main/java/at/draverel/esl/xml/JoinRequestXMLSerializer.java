/*
 * Converts join requests between JoinRequest objects and join-request XML elements. Writing works
 * one element at a time: the caller gets a document from newDocument, builds each element with
 * joinRequestToXML, appends it itself, and calls updateTime to add time-relative. Reading parses a
 * whole stream and takes each request's time from time-relative, not from the absolute time
 * attribute. So only elements that went through updateTime can be read back.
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

/**
 * XML serializer for join requests.
 */
public class JoinRequestXMLSerializer implements XMLSerializer<JoinRequest> {

  private final XMLToolkit xmlToolkit;

  /**
   * Initializes a new JoinRequestXMLSerializer object.
   */
  public JoinRequestXMLSerializer() throws InitializationException {
    xmlToolkit = new XMLToolkit();
  }

  /**
   * Creates a new join-request element, based on the given join request. The element is created with the given
   * xml document but not appended to it.
   */
  public Element joinRequestToXML(Document document, JoinRequest joinRequest) {
    // Writes the absolute time only; the time-relative attribute that parseXML needs is added
    // separately by updateTime.
    Element element = document.createElement("join-request");
    element.setAttribute("address", joinRequest.getLabelAddress().toString());
    element.setAttribute("access-point", Integer.toString(joinRequest.getAccessPointId()));
    element.setAttribute("time", xmlToolkit.formatTime(joinRequest.getTime()));
    element.setAttribute("status", joinRequest.getJoinStatus().toString());
    return element;
  }

  public void updateTime(Element element, DateTime joinTime, DateTime now) {
    // The stored value is XMLToolkit's offset between now and joinTime. The reader resolves it
    // against its own clock, so the time is re-anchored to the moment of parsing.
    element.setAttribute("time-relative", Long.toString(xmlToolkit.getRelativeTime(now, joinTime)));
  }

  /**
   * Creates a new empty xml document to which join request elements can be added.
   */
  public Document newDocument()
  {
    return xmlToolkit.newDocument();
  }

  public Collection<JoinRequest> parseXML(InputStream xmlInputStream) throws SerializeException {
    Element root = xmlToolkit.getDocumentRootFromInputStream(xmlInputStream);

    NodeList nodes = root.getElementsByTagName("join-request");
    Collection<JoinRequest> joinRequests = new ArrayList<>(nodes.getLength());

    // One instant is taken for the whole stream, so every relative time in a document is resolved
    // against the same reference point.
    DateTime now = DateTime.now();
    for (int index = 0; index < nodes.getLength(); index++) {
      try {
        Element joinRequestElement = (Element) nodes.item(index);
        JoinRequest joinRequest = parseJoinRequestFromXML(joinRequestElement, now);
        joinRequests.add(joinRequest);
      } catch (RuntimeException exc) {
        throw new SerializeException(exc);
      }
    }

    return joinRequests;
  }

  /**
   * Parses a join-request element.
   */
  private JoinRequest parseJoinRequestFromXML(Element element, DateTime now) throws NumberFormatException {
    Address labelAddress = Address.fromString(element.getAttribute("address"));
    int accessPointId = Integer.parseInt(element.getAttribute("access-point"));
    // A missing or non-numeric time-relative attribute makes parseLong throw, which parseXML
    // wraps.
    DateTime time = xmlToolkit.getLocalTimeFromRelativeTime(now, Long.parseLong(element.getAttribute("time-relative")));
    // valueOf accepts only an exact enum constant name; any other text throws
    // IllegalArgumentException.
    JoinStatus joinStatus = JoinStatus.valueOf(element.getAttribute("status"));

    return new JoinRequest(labelAddress, accessPointId, time, joinStatus);
  }
}

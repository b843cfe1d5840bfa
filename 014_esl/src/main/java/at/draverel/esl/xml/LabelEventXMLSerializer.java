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

/**
 * XML serializer for label events.
 */
public class LabelEventXMLSerializer implements XMLSerializer<JoinRequest> {

  private final XMLToolkit xmlToolkit;

  /**
   * Initializes a new LabelEventXMLSerializer object.
   */
  public LabelEventXMLSerializer() throws InitializationException {
    xmlToolkit = new XMLToolkit();
  }

  /**
   * Creates a new event element, based on the given label event. The element is created with the given
   * xml document but not appended to it.
   */
  public Element labelEventToXML(Document document, LabelEvent labelEvent) {
    Element element = document.createElement("event");
    element.setAttribute("id", labelEvent.getEventId().toString());
    element.setAttribute("address", labelEvent.getLabelAddress().toString());
    element.setAttribute("type", Integer.toString(labelEvent.getEventType()));
    element.setAttribute("data", Integer.toString(labelEvent.getEventData()));
    element.setAttribute("time", xmlToolkit.formatTime(labelEvent.getReceivedTime()));
    return element;
  }

  /**
   * Sets the relative time attribute of the given label event XML element.
   */
  public void updateTime(Element element, DateTime time, DateTime now) {
    element.setAttribute("time-relative", Long.toString(xmlToolkit.getRelativeTime(now, time)));
  }

  /**
   * Creates a new empty xml document to which label event elements can be added.
   */
  public Document newDocument()
  {
    return xmlToolkit.newDocument();
  }

  public Collection<LabelEvent> parseXML(InputStream xmlInputStream) throws SerializeException {
    Element root = xmlToolkit.getDocumentRootFromInputStream(xmlInputStream);

    NodeList nodes = root.getElementsByTagName("event");
    Collection<LabelEvent> labelEvents = new ArrayList<>(nodes.getLength());

    // One shared reference time, so all events in a document are rebuilt against the same "now".
    DateTime now = DateTime.now();
    for (int index = 0; index < nodes.getLength(); index++) {
      try {
        Element labelEventElement = (Element) nodes.item(index);
        LabelEvent labelEvent = parseLabelEventFromXML(labelEventElement, now);
        labelEvents.add(labelEvent);
      } catch (RuntimeException exc) {
        throw new SerializeException(exc);
      }
    }

    return labelEvents;
  }

  /**
   * Parses an event element.
   */
  private LabelEvent parseLabelEventFromXML(Element element, DateTime now) throws NumberFormatException {
    // The "id" must be a UUID string, as written by labelEventToXML.
    UUID eventId = UUID.fromString(element.getAttribute("id"));
    Address labelAddress = Address.fromString(element.getAttribute("address"));
    // The absolute "time" attribute is ignored; only the relative offset is used.
    DateTime time = xmlToolkit.getLocalTimeFromRelativeTime(now, Long.parseLong(element.getAttribute("time-relative")));
    int eventType = Integer.parseInt(element.getAttribute("type"));
    int eventData = Integer.parseInt(element.getAttribute("data"));

    return new LabelEvent(eventId, labelAddress, time, eventType, eventData);
  }
}

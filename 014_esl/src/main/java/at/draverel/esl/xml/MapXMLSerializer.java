/*
 * Writes any map as an XML document with one entry element per map entry under an entries root,
 * storing key and value as their toString text. It only writes; nothing is parsed back.
 */
package at.draverel.esl.xml;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MapXMLSerializer<K,V> implements XMLSerializer<Map<K,V>> {

  private final XMLToolkit xmlToolkit;

  /**
   * Initializes a new MapXMLSerializer instance.
   */
  public MapXMLSerializer() throws InitializationException {
    xmlToolkit = new XMLToolkit();
  }

  /**
   * Creates a new XML document holding the entries of the given map.
   */
  public Document toXML(Map<K,V> map) {
    Document document = xmlToolkit.newDocument();

    Element element = document.createElement("entries");
    // Entries appear in the map's own iteration order.
    for (Map.Entry<K,V> entry : map.entrySet()) {
      K key = entry.getKey();
      V value = entry.getValue();
      Element entryElement = document.createElement("entry");
      // Keys are used without a null check, so a map holding a null key throws
      // NullPointerException here.
      entryElement.setAttribute("key", key.toString());
      // A null value leaves the value attribute out instead of writing text for it.
      if (value != null) {
        entryElement.setAttribute("value", value.toString());
      }
      element.appendChild(entryElement);
    }
    document.appendChild(element);

    return document;
  }
}

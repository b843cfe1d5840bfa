/*
 * Converts label tag updates to and from XML. toXML writes a tags-updates root holding one
 * tags-update element per update, with the label id, the lowercased operation and one tag child
 * per tag name. parseXML reads these back, uppercasing the operation to match the enum names and
 * using ADD when that attribute is absent. Both directions use the one XMLToolkit created in the
 * constructor.
 */
package at.draverel.esl.xml;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.tag.LabelTagsUpdate;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TagsUpdateXMLSerializer implements XMLSerializer<LabelTagsUpdate> {

    private final XMLToolkit xmlToolkit;

    public TagsUpdateXMLSerializer() throws InitializationException {
        this.xmlToolkit = new XMLToolkit();
    }

    public Document toXML(Collection<LabelTagsUpdate> tagsUpdates) throws SerializeException {
        Document document = xmlToolkit.newDocument();
        Element list = document.createElement("tags-updates");
        for (LabelTagsUpdate tagsUpdate : tagsUpdates)
            list.appendChild(tagsUpdateToXml(document, tagsUpdate));
        document.appendChild(list);
        return document;
    }

    private Element tagsUpdateToXml(Document document, LabelTagsUpdate tagsUpdate) {
        Element element = document.createElement("tags-update");
        element.setAttribute("label", tagsUpdate.getLabelId().getLabelIdString());
        // Writing lowercase here and uppercasing before valueOf when parsing lets names
        // round-trip, e.g. ADD becomes "add" and then "ADD" again.
        element.setAttribute("operation", tagsUpdate.getOperation().toString().toLowerCase());
        for (String tag : tagsUpdate.getTags()) {
            Element tagElement = document.createElement("tag");
            tagElement.setAttribute("name", tag);
            element.appendChild(tagElement);
        }
        return element;
    }


    public Collection<LabelTagsUpdate> parseXML(InputStream xmlInputStream) throws SerializeException {
        List<LabelTagsUpdate> tasks = new ArrayList<>();
        Element root = xmlToolkit.getDocumentRootFromInputStream(xmlInputStream);
        // getElementsByTagName matches descendants at any depth, in document order, not only
        // direct children of the root.
        NodeList nodes = root.getElementsByTagName("tags-update");
        for (int index = 0; index < nodes.getLength(); index++) {
            Element element = (Element) nodes.item(index);
            LabelTagsUpdate tagsUpdate = parseTagsUpdate(element);
            tasks.add(tagsUpdate);
        }
        return tasks;
    }

    private LabelTagsUpdate parseTagsUpdate(Element element) throws SerializeException {
        LabelId labelId = LabelId.fromString(element.getAttribute("label"));
        // a missing operation attribute means the tags are added
        LabelTagsUpdate.Operation operation = element.hasAttribute("operation") ?
                LabelTagsUpdate.Operation.valueOf(element.getAttribute("operation").toUpperCase()) :
                LabelTagsUpdate.Operation.ADD;
        // The search is scoped to this element, so each update collects only the tag elements
        // nested inside it.
        NodeList tagNodes = element.getElementsByTagName("tag");
        // A set drops duplicate names and keeps no order, e.g. two tag elements named "sale" give
        // one entry.
        Set<String> tags = new HashSet<>();
        for (int index = 0; index < tagNodes.getLength(); index++) {
            Element valueElement = (Element) tagNodes.item(index);
            String tag = valueElement.getAttribute("name");
            tags.add(tag);
        }
        return new LabelTagsUpdate(labelId, tags, operation);
    }




}

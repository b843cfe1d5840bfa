package at.draverel.esl.xml;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XML serializer implementation for collections of UUIDs.
 * 
 * The collection is represented by a &lt;tasks&gt; element. Each element is
 * stored as a &lt;task&gt; child element with the attribute "id" storing the
 * element's UUID string representation.
 */
public class TaskIdXMLSerializer implements XMLSerializer<UUID> {

	private final XMLToolkit xmlToolkit;

	public TaskIdXMLSerializer() throws InitializationException {
		xmlToolkit = new XMLToolkit();
	}

	/**
	 * Creates a new document tree with a &lt;tasks&gt; element and child
	 * &lt;task&gt; elements representing the specified collection of UUIDs.
	 */
	public Document toXML(Collection<UUID> taskIds) {
		Document document = xmlToolkit.newDocument();

		Element element = document.createElement("tasks");

		// Tasks are written in the collection's iteration order. An empty collection gives an
		// empty tasks element.
		for (UUID taskId : taskIds) {
			Element labelElement = document.createElement("task");
			labelElement.setAttribute("id", taskId.toString());
			element.appendChild(labelElement);
		}

		document.appendChild(element);
		return document;
	}

	/**
	 * Parses the XML document from the specified input stream and returns it as
	 * a list of UUIDs.
	 */
	public List<UUID> parseXML(InputStream inputStream) throws SerializeException {
		Element root = xmlToolkit.getDocumentRootFromInputStream(inputStream);

		// Task elements are collected at any depth. The name of the root element is not checked.
		NodeList taskNodes = root.getElementsByTagName("task");
		List<UUID> taskIds = new ArrayList<UUID>(taskNodes.getLength());

		for (int index = 0; index < taskNodes.getLength(); ++index) {
			Element labelElement = (Element) taskNodes.item(index);
			// A missing or malformed id throws IllegalArgumentException, which is not wrapped in
			// SerializeException.
			UUID taskId = UUID.fromString(labelElement.getAttribute("id"));
			taskIds.add(taskId);
		}

		return taskIds;
	}

}

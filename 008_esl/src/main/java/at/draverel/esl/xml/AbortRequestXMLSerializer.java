/*
 * Converts abort requests between Java objects and a flat XML list, in both directions. toXML
 * builds an abort-requests root with one abort-request element per request. A task abort is marked
 * with a task-id attribute and a transaction abort with a transaction-id attribute. parseXML reads
 * those elements back and picks the subtype from whichever attribute is present, using the same
 * XMLToolkit for fresh documents and for parsing input streams.
 */
package at.draverel.esl.xml;

import at.draverel.esl.tasks.AbortRequest;
import at.draverel.esl.tasks.AbortTaskRequest;
import at.draverel.esl.tasks.AbortTransactionRequest;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The <code>AbortRequestXMLSerializer</code> converts
 * {@link at.draverel.esl.tasks.AbortRequest AbortRequest}
 * objects to xml documents.
 *
 */
public class AbortRequestXMLSerializer implements XMLSerializer<AbortRequest> {

	private final XMLToolkit xmlToolkit;

	public AbortRequestXMLSerializer() throws InitializationException {
		this.xmlToolkit = new XMLToolkit();
	}

	public Document toXML(final Collection<AbortRequest> abortRequests) throws SerializeException {
		final Document document = this.xmlToolkit.newDocument();
		final Element root = document.createElement("abort-requests");

		for (final AbortRequest abortRequest : abortRequests) {

			final Element abortElement = document.createElement("abort-request");

			// The subtype decides which attribute is written. Any other AbortRequest subclass
			// stops the whole serialization with a SerializeException, so no partial document is
			// returned.
			if (abortRequest instanceof AbortTaskRequest) {
				final UUID taskId = ((AbortTaskRequest) abortRequest).getTaskId();
				abortElement.setAttribute("task-id", taskId.toString());
			} else if (abortRequest instanceof AbortTransactionRequest) {
				final long transactionId = ((AbortTransactionRequest) abortRequest).getTransactionId();
				abortElement.setAttribute("transaction-id", Long.toString(transactionId));
			} else {
				throw new SerializeException("Unsupported abort request of type %s", abortRequest.getClass().getSimpleName());
			}

			root.appendChild(abortElement);

		}

		// The root is attached only after all children are built; an empty collection still yields
		// an abort-requests element with no children.
		document.appendChild(root);

		return document;
	}

	public Collection<AbortRequest> parseXML(final InputStream inputStream) throws SerializeException {

		final Element root = this.xmlToolkit.getDocumentRootFromInputStream(inputStream);
		// Matches abort-request elements at any depth below the root, in document order; the name
		// of the root element itself is not checked.
		final NodeList abortRequestNodes = root.getElementsByTagName("abort-request");
		final Collection<AbortRequest> abortRequests = new ArrayList<AbortRequest>(abortRequestNodes.getLength());

		for (int i = 0; i < abortRequestNodes.getLength(); i++) {

			final Element abortRequestElement = (Element) abortRequestNodes.item(i);

			// task-id is tested first, so an element carrying both attributes becomes an
			// AbortTaskRequest and its transaction-id is ignored. A malformed UUID or number
			// surfaces as the unchecked exception from UUID.fromString or Long.parseLong, not as a
			// SerializeException.
			if (abortRequestElement.hasAttribute("task-id")) {

				final String taskIdString = abortRequestElement.getAttribute("task-id");
				final UUID taskId = UUID.fromString(taskIdString);
				final AbortRequest abortRequest = new AbortTaskRequest(taskId);
				abortRequests.add(abortRequest);

			} else if (abortRequestElement.hasAttribute("transaction-id")) {

				final String transactionIdString = abortRequestElement.getAttribute("transaction-id");
				final long transactionId = Long.parseLong(transactionIdString);
				final AbortRequest abortRequest = new AbortTransactionRequest(transactionId);
				abortRequests.add(abortRequest);

			} else {
				throw new SerializeException("Unsupported abort request");
			}

		}

		return abortRequests;
	}

}

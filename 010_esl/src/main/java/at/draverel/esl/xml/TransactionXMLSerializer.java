/*
 * Turns a transaction into a one-element XML document and back, carrying only its numeric ID in
 * the transactionId attribute of the transaction root. Parsing rebuilds a SimpleTransaction from
 * that attribute alone.
 */
package at.draverel.esl.xml;

import at.draverel.esl.processing.SimpleTransaction;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TransactionXMLSerializer implements XMLSerializer<TaskTransaction> {

	private final XMLToolkit xmlToolkit;
	
	public TransactionXMLSerializer() throws InitializationException {
		this.xmlToolkit = new XMLToolkit();
	}

	public Document toXML(final TaskTransaction transaction) {
		
		final Document document = xmlToolkit.newDocument();
		final Element element = document.createElement("transaction");
		// The ID must be non-null because longValue is called on it directly.
		element.setAttribute("transactionId", 
				Long.toString(transaction.getId().longValue()));
		document.appendChild(element);
		return document;
		
	}
	
	public TaskTransaction parseXML(final InputStream inputStream) throws SerializeException {
		
		final Element root = xmlToolkit.getDocumentRootFromInputStream(inputStream);
		// A missing or non-numeric attribute makes Long.parseLong throw NumberFormatException.
		// This escapes without being wrapped as a SerializeException.
		return new SimpleTransaction(Long.parseLong(root.getAttribute("transactionId")));
		
	}

}

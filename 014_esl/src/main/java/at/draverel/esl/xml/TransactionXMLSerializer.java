/*
 * Maps a Transaction to a single transaction element that carries only its numeric id, and reads
 * such a document back as a SimpleTransaction holding that id.
 */
package at.draverel.esl.xml;

import at.draverel.esl.processing.SimpleTransaction;
import at.draverel.esl.type.Transaction;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TransactionXMLSerializer implements XMLSerializer<Transaction> {

	private final XMLToolkit xmlToolkit;

	public TransactionXMLSerializer() throws InitializationException {
		xmlToolkit = new XMLToolkit();
	}

	public Document toXML(Transaction transaction) {
		Document document = xmlToolkit.newDocument();
		Element element = document.createElement("transaction");
		element.setAttribute("transactionId", Long.toString(transaction.getId()));

		document.appendChild(element);
		return document;
	}

	public Transaction parseXML(InputStream inputStream) throws SerializeException {
		Element root = xmlToolkit.getDocumentRootFromInputStream(inputStream);
		// Any other transaction data is lost on the round trip. A missing or non-numeric
		// transactionId makes Long.parseLong throw NumberFormatException, which is not wrapped in
		// SerializeException.
		return new SimpleTransaction(Long.parseLong(root.getAttribute("transactionId")));
	}

}

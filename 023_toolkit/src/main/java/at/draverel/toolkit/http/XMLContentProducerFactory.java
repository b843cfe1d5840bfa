/*
 * Builds XML content producers, each with a freshly configured Transformer from one
 * TransformerFactory. It can also render a document straight to a String. Both toString overloads
 * write through such a producer into memory and decode the bytes as UTF-8.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.xml.SerializeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

import org.apache.http.entity.ContentProducer;
import org.w3c.dom.Document;

/** 
 * A producer for XML data.
 * This class creates a Transformer and can use it to produce the XML data.
 */
public class XMLContentProducerFactory {
	/**
	 * Kept per instance. newTransformer is called for every producer, so producers never share a
	 * Transformer.
	 */
	private final TransformerFactory transformerFactory = TransformerFactory.newInstance();
	
	public static XMLContentProducerFactory newInstance() {
		return new XMLContentProducerFactory();
	}
	
	private XMLContentProducerFactory() {
	}
	
	public ContentProducer createContentProducer(Document document, String styleSheet) throws SerializeException {
		Transformer plainTransformer = createPlainTransformer();
		
		return new XMLContentProducer(document, plainTransformer, styleSheet);
	}
	
	public ContentProducer createContentProducer(Document document) throws SerializeException {
		Transformer plainTransformer = createPlainTransformer();
		
		return new XMLContentProducer(document, plainTransformer, null);
	}
	
	private Transformer createPlainTransformer() throws SerializeException {
		try {
			Transformer transformer = transformerFactory.newTransformer();
			
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// INDENT is a standard output key. The indent-amount key, set here to four spaces, is
			// an Apache processor extension.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			
			return transformer;
		}
		catch(TransformerConfigurationException exc) {
			// Configuration failure is reported as SerializeException, the checked exception both
			// createContentProducer methods declare.
			throw new SerializeException(exc);
		}
	}
	
	public String toString(Document document, String styleSheet) throws SerializeException, IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		ContentProducer contentProducer = createContentProducer(document, styleSheet);
		
		contentProducer.writeTo(outputStream);
		
		// Decoding as UTF-8 matches the XML output method's default encoding, since no encoding
		// property is set on the transformer.
		return outputStream.toString("UTF-8");
	}
	
	public String toString(Document document) throws SerializeException, IOException {
		return toString(document, null);
	}
}

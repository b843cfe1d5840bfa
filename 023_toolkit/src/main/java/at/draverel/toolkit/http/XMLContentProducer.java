/*
 * Serializes a DOM document to an output stream through a Transformer, optionally preceded by an
 * xml-stylesheet processing instruction. The instruction is added to the caller's document only
 * while the write runs. It is removed afterwards, even when the transform fails.
 */
package at.draverel.toolkit.http;

import at.draverel.toolkit.log.ESLLogger;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.entity.ContentProducer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ProcessingInstruction;

public class XMLContentProducer implements ContentProducer {
	static ESLLogger logger = ESLLogger.getLogger(XMLContentProducer.class);
	
	private final Document document;
	private final Transformer transformer;
	private final String styleSheet;
	
	public XMLContentProducer(Document document, Transformer transformer, String styleSheet) {
		this.document = document;
		this.transformer = transformer;
		this.styleSheet = styleSheet;
	}

	@Override
	public void writeTo(OutputStream outputStream) throws IOException {
		try {
			ProcessingInstruction processingInstruction = null;
			// With the stylesheet "a.xsl", the output gains <?xml-stylesheet type="text/xsl"
			// href="a.xsl"?> ahead of the root element.
			if(styleSheet != null) {
				Element element = document.getDocumentElement();
				processingInstruction = document.createProcessingInstruction("xml-stylesheet", String.format("type=\"text/xsl\" href=\"%s\"", styleSheet));
				
				// This temporarily modifies the passed document, placing the instruction before the root
				// element until the transformation is done.
				document.insertBefore(processingInstruction, element);
			}
			
			Source source = new DOMSource(document);
			Result result = new StreamResult(outputStream);
			
			// Ensure the DOM document is transformed in a thread-synchronized fashion.
			try {
				synchronized(transformer) {
					transformer.transform(source, result);
				}
			}
			finally {
				// Null when no stylesheet was given, so the document is left untouched in that
				// case.
				if(processingInstruction != null) {
					document.removeChild(processingInstruction);
				}
			}
		}
		catch(TransformerException exc) {
			// Transform failures are wrapped because ContentProducer.writeTo may only throw
			// IOException.
			throw new IOException(exc);
		}
	}
}

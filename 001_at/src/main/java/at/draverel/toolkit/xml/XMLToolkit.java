/*
 * Wraps JAXP for DOM work: builds empty documents, parses files, streams and strings into root
 * elements, checks them against an optional XSD loaded from the classpath, and runs XSLT or
 * identity transforms. The constructor fixes the schema and the DOCTYPE setting for the instance.
 * Each parse builds a new namespace-aware parser with that setting and then validates through the
 * same schema. Parser, validator and transformer exceptions are wrapped as SerializeException.
 * Small Joda-Time helpers convert between absolute times and non-negative millisecond offsets.
 */
package at.draverel.toolkit.xml;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLToolkit {
	
	static ESLLogger logger = ESLLogger.getLogger(XMLToolkit.class);
	
	/**
	 * Not namespace aware and used only by newDocument; parsing builds its own parser on each
	 * call.
	 */
	private final DocumentBuilder documentBuilder;
	
	private final Schema schema;
	
	/**
	 * Only logs and never rethrows, so recoverable errors passed to error(), such as schema
	 * violations, do not by themselves stop parsing or validation; fatal parse errors still end
	 * parse with a SAXException.
	 */
	private static class LoggingErrorHandler implements ErrorHandler {

		@Override
		public void warning(SAXParseException exception) throws SAXException {
			logger.warn(exception.getMessage());
		}

		@Override
		public void fatalError(SAXParseException exception) throws SAXException {
			logger.error(exception.getMessage());
		}

		@Override
		public void error(SAXParseException exception) throws SAXException {
			logger.error(exception.getMessage());
		}
		
	}
	
	private final ErrorHandler errorHandler = new LoggingErrorHandler();
	
	private final boolean disableExternalEntities;
	
	public XMLToolkit() throws InitializationException {
		this(null, false);
	}
	
	public XMLToolkit(boolean disableExternalEntities) throws InitializationException {
		this(null, disableExternalEntities);
	}
	
	public XMLToolkit(String xsdSchemaFilename) throws InitializationException {
		this(xsdSchemaFilename, false);
	}
	
	/**
	 * All constructors end here; a null schema name means no validation, and false keeps the
	 * factory defaults.
	 */
	public XMLToolkit(String xsdSchemaFilename, boolean disableExternalEntities) throws InitializationException {
		try {
			this.disableExternalEntities = disableExternalEntities;
			
			//build the factory
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Applied before newDocumentBuilder, since the builder takes the factory settings at
			// the moment it is created.
			if(disableExternalEntities) {
				disableExternalEntities(factory);
			}
			
			//build the document builder
			documentBuilder = factory.newDocumentBuilder();
			
			//add a quite logging error handler
			documentBuilder.setErrorHandler(errorHandler);
			
			//build the schema after everything else is ready
			schema = createSchema(xsdSchemaFilename);
			
		} catch(ParserConfigurationException exc) {
			throw new InitializationException(exc, "Failed loading XML document builder"); 
		}
	}
	
	/**
	 * A parser that does not support the doctype feature throws, and that becomes an
	 * InitializationException rather than leaving DOCTYPE declarations allowed.
	 */
	private void disableExternalEntities(DocumentBuilderFactory dbf) throws InitializationException {
		try {
			// Any document with a DOCTYPE is rejected outright, so no DTD and no external entity
			// can be declared.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbf.setExpandEntityReferences(false);
		} catch (ParserConfigurationException exc) {
			throw new InitializationException(exc);
		}
	}
	
	/**
	 * Looks the name up on the classpath under /xsd/, so forms.xsd resolves to /xsd/forms.xsd; the
	 * stream is closed in finally whether or not the schema compiles.
	 */
	private Schema createSchema(String xsdSchemaFilename) throws InitializationException {
		if(xsdSchemaFilename!=null) {
			SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			//read in the resource
			InputStream xsdStream = XMLToolkit.class.getResourceAsStream("/xsd/"+xsdSchemaFilename);
			//create source and schema
			Source schemaFile = new StreamSource(xsdStream);
			try {
				return schemaFactory.newSchema(schemaFile);
			} catch (SAXException exc) {
				throw new InitializationException(exc, "Failed loading '%s'", xsdSchemaFilename);
			} finally {
				StreamUtils.close(xsdStream);
			}
		} else {
			return null;
		}
	}
	
	public Document newDocument() {
		return documentBuilder.newDocument();
	}

	/**
	 * Skips a leading byte-order mark and decodes as UTF-8, because a character stream overrides
	 * whatever encoding the file declares; both streams are closed in finally.
	 */
	public Element getDocumentRootFromFile(File xmlFile) throws FileNotFoundException, SerializeException {
		
		FileInputStream inputStream = null;
		UnicodeBOMInputStream unicodeBOMInputStream = null;
		try {
			inputStream = new FileInputStream(xmlFile);
			unicodeBOMInputStream = new UnicodeBOMInputStream(inputStream);
			unicodeBOMInputStream.skipBOM();
			InputStreamReader reader = new InputStreamReader(unicodeBOMInputStream, Charset.forName("UTF-8"));
			return getDocumentRoot(new InputSource(reader));
		} catch (IOException exc) {
			throw new SerializeException(exc);
		} finally {
			StreamUtils.close(unicodeBOMInputStream);
			StreamUtils.close(inputStream);
		}
		
	}
	
	/**
	 * The parser detects the encoding from the bytes; the stream is not closed here.
	 */
	public Element getDocumentRootFromInputStream(InputStream xmlInputStream) throws SerializeException {
		return getDocumentRoot(new InputSource(xmlInputStream));
	}
	
	public Element getDocumentRootFromString(String xmlData) throws SerializeException {
		return getDocumentRoot(new InputSource(new StringReader(xmlData)));
	}
	
	/**
	 * Expects the DOMSource node to be a Document, and the cast fails for any other node; nothing
	 * is parsed, only validated.
	 */
	public Element getDocumentRoot(DOMSource domSource) throws SerializeException {
		validate(domSource);
		Document document = (Document)domSource.getNode();
		return document.getDocumentElement();
	}
	
	public Element getDocumentRoot(InputSource inputSource) throws SerializeException {
		try {
			//load the xml
			DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
			if(disableExternalEntities) {
				disableExternalEntities(documentFactory);
			}
			// Unlike the shared documentBuilder, each parse gets a fresh namespace-aware parser
			// that carries the same DOCTYPE setting.
			documentFactory.setNamespaceAware(true);
			DocumentBuilder builder = documentFactory.newDocumentBuilder();
			builder.setErrorHandler(errorHandler);
			Document document = builder.parse(inputSource);
			
			//validate the xml
			validate(new DOMSource(document));
			
			//get the document root element
			return document.getDocumentElement();
		} catch (ParserConfigurationException exc) {
			throw new SerializeException(exc);
		} catch (SAXException exc) {
			throw new SerializeException(exc);
		} catch (IOException exc) {
			throw new SerializeException(exc);
		} catch (InitializationException exc) {
			// Raised only by the DOCTYPE setting above, when the parser lacks that feature.
			throw new SerializeException(exc);
		}
	}
	
	/**
	 * With no schema set, this returns without checking anything.
	 */
	public void validate(Source source) throws SerializeException {
		try {
			//validate if possible
			if(schema!=null) {
				//build the validator
				Validator validator = schema.newValidator();
				validator.setErrorHandler(errorHandler);
				//validate the xml
				validator.validate(source);
			}
		} catch (SAXException exc) {
			throw new SerializeException(exc);
		} catch (IOException exc) {
			throw new SerializeException(exc);
		}
	}
	
	/**
	 * A null stylesheet gives the identity transform, which copies the source to the result as it
	 * is; null parameters add none.
	 */
	public void transform(Source xsltSource, Source xmlSource, Result result, Map<String, String> parameters) throws SerializeException {
		try {
			
			TransformerErrorListener errorListener = new TransformerErrorListener();
			
			//build the transformer
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			transformerFactory.setErrorListener(errorListener);
			Transformer transformer = null;
			if(xsltSource==null) {
				transformer = transformerFactory.newTransformer();
			} else {
				transformer = transformerFactory.newTransformer(xsltSource);
			}
			
			// throwException is called here, after compiling and before parameters are set, and
			// again after transforming, so the listener is consulted at both stages.
			errorListener.throwException();
			
			//add parameters as transformer parameters
			if(parameters!=null) {
				for(Map.Entry<String, String> entry : parameters.entrySet()) {
					transformer.setParameter(entry.getKey(), entry.getValue());
				}
			}
	
			// The same listener is attached to the transformer so that problems during the
			// transform reach it too.
			transformer.setErrorListener(errorListener);
			
			//transform the xml to the desired output
			transformer.transform(xmlSource, result);
			
			errorListener.throwException();
			
		} catch (TransformerConfigurationException exc) {
			throw new SerializeException(exc);
		} catch (TransformerException exc) {
			throw new SerializeException(exc);
		} catch (NullPointerException exc) {
			//a failing transformation may surface as a NullPointerException
			throw new SerializeException("Failed to transform file");
		}
	}
	
	public void transform(Source xsltSource, Source xmlSource, Result result) throws SerializeException {
		transform(xsltSource, xmlSource, result, null);
	}
	
	public void transform(Source xmlSource, Result result) throws SerializeException {
		transform(null, xmlSource, result);
	}
	
	/**
	 * Delegates to DateTime.parse, which reads ISO-8601 text.
	 */
	public DateTime parseTime(String dateTimeString) {
		return DateTime.parse(dateTimeString);
	}
	
	/**
	 * Drops the zone, so the text carries no offset, and parsing it back with parseTime reads it
	 * in the default zone.
	 */
	public String formatTime(DateTime dateTime) {
		return dateTime.toLocalDateTime().toString();
	}
	
	/**
	 * Milliseconds from time up to now, never negative. Example: now 10000 and time 7000 give
	 * 3000; time 12000 gives 0 rather than -2000.
	 */
	public long getRelativeTime(DateTime now, DateTime time) {
		return Math.max(now.getMillis() - time.getMillis(), 0);
	}
	
	/**
	 * Reverses getRelativeTime for non-negative offsets: now 10000 and offset 3000 give 7000.
	 */
	public DateTime getLocalTimeFromRelativeTime(DateTime now, long timeOffset) {
		return now.minus(timeOffset);
	}
	
}

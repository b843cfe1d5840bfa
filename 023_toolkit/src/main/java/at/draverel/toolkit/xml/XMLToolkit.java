package at.draverel.toolkit.xml;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Map;

import javax.xml.XMLConstants;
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
import javax.xml.transform.sax.SAXSource;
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
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Toolkit for XML parsing and handling.
 */
public class XMLToolkit {

    /**
     * Shared by LoggingErrorHandler.
     */
    static ESLLogger logger = ESLLogger.getLogger(XMLToolkit.class);

    /**
     * Logs problems and never throws. Non-fatal parse and schema errors reported here are only
     * logged, and parsing or validate() carries on.
     */
    private static class LoggingErrorHandler implements ErrorHandler {

        public void warning(SAXParseException exc)
                throws SAXException {
            logger.warn(exc.getMessage());
        }

        public void fatalError(SAXParseException exc)
                throws SAXException {
            logger.error(exc.getMessage());
        }

        public void error(SAXParseException exc)
                throws SAXException {
            logger.error(exc.getMessage());
        }
    }

    /**
     * Used only by newDocument(). Parsing builds its own configured builder.
     */
    private final DocumentBuilder documentBuilder;
    private final Schema schema;
    private final ErrorHandler errorHandler = new LoggingErrorHandler();

    /**
     * Constructor.
     *
     * @throws InitializationException If initialization fails.
     */
    public XMLToolkit()
            throws InitializationException {
        // No schema, so validate() does nothing.
        this(null);
    }

    /**
     * Constructor.
     *
     * @param xsdSchemaFilename Name of the schema file to use.
     * @throws InitializationException If initialization fails.
     */
    public XMLToolkit(String xsdSchemaFilename)
            throws InitializationException {

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            documentBuilder = factory.newDocumentBuilder();
            documentBuilder.setErrorHandler(errorHandler);

            schema = createSchema(xsdSchemaFilename);

        } catch (ParserConfigurationException exc) {
            throw new InitializationException(exc, "Failed loading XML document builder");
        }
    }

    /**
     * Loads the schema from the classpath resource /xsd/<name>. A null name gives a null schema,
     * which makes validate() a no-op.
     */
    private Schema createSchema(String xsdSchemaFilename)
            throws InitializationException {
        if (xsdSchemaFilename != null) {
            SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            InputStream xsdStream = XMLToolkit.class.getResourceAsStream("/xsd/" + xsdSchemaFilename);
            Source schemaFile = new StreamSource(xsdStream);

            try {
                return schemaFactory.newSchema(schemaFile);

            } catch (SAXException exc) {
                throw new InitializationException(exc, "Failed loading '%s'", xsdSchemaFilename);
            }
        }

        return null;
    }

    /**
     * Create a new XML document.
     */
    public Document newDocument() {
        // Uses the shared builder. Nothing is parsed here, so the entity settings in
        // getDocumentRoot do not matter.
        return documentBuilder.newDocument();
    }

    /**
     * Read XML DOM from file and return the root element.
     *
     * @param xmlFile File containing XML data.
     * @throws FileNotFoundException if file doesn't exist or isn't readable.
     * @throws SerializeException        If an error occurrs during processing.
     */
    public Element getDocumentRootFromFile(File xmlFile)
            throws FileNotFoundException, SerializeException {
        FileReader reader = new FileReader(xmlFile);
        try {
            return getDocumentRoot(new InputSource(reader));
        } finally {
            StreamUtils.close(reader);
        }
    }

    /**
     * Parse a DOM from the stream and return the root element.
     *
     * @param xmlInputStream Stream to read XML from.
     * @return The root element of a DOM constructed from the XML input.
     * @throws SerializeException if an error occurrs during processing.
     */
    public Element getDocumentRootFromInputStream(InputStream xmlInputStream) throws SerializeException {
        return getDocumentRoot(new InputSource(xmlInputStream));
    }

    /**
     * Parse a DOM from the string and return the root element.
     *
     * @param xmlData String containing XML data.
     * @throws SerializeException If an error occurrs during processing.
     */
    public Element getDocumentRootFromString(String xmlData) throws SerializeException {
        return getDocumentRoot(new InputSource(new StringReader(xmlData)));
    }

    /**
     * Use an existing DOM and return the root element.
     *
     * @param domSource DOM source.
     * @return The root element of a DOM constructed from the XML input.
     * @throws SerializeException if an error occurrs during processing.
     */
    public Element getDocumentRoot(DOMSource domSource) throws SerializeException {
        // Validates first. The node must be a Document; any other node type fails the cast with
        // ClassCastException.
        validate(domSource);
        Document document = (Document) domSource.getNode();
        return document.getDocumentElement();
    }

    /**
     * Parse a DOM from the stream and return the root element.
     *
     * @param inputSource Stream to read XML from.
     * @throws SerializeException If an error occurrs during processing.
     */
    public Element getDocumentRoot(InputSource inputSource) throws SerializeException {
        try {
            // A new factory per call, so the entity settings below apply to this parse only.
            DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
            // Keeps namespace URIs on the DOM, which schema validation of the parsed document
            // relies on.
            documentFactory.setNamespaceAware(true);
            // Do not resolve external entities
            documentFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = documentFactory.newDocumentBuilder();
            builder.setErrorHandler(errorHandler);
            // Problems go to the logging handler. A fatal one still ends in a SAXException, which
            // is wrapped below.
            Document document = builder.parse(inputSource);
            // Runs only after a successful parse and does nothing without a schema.
            validate(new DOMSource(document));
            return document.getDocumentElement();

        } catch (ParserConfigurationException exc) {
            throw new SerializeException(exc);

        } catch (SAXException exc) {
            throw new SerializeException(exc);

        } catch (IOException exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Validate an XML document against an XML schema.
     *
     * @param source XML source.
     * @throws SerializeException if an error occurrs during processing.
     */
    public void validate(Source source)
            throws SerializeException {
        try {
            if (schema != null) {
                // A new Validator per call, because a Validator is not thread-safe while a Schema
                // can be shared.
                Validator validator = schema.newValidator();
                validator.setErrorHandler(errorHandler);
                validator.validate(source);
            }

        } catch (SAXException exc) {
            throw new SerializeException(exc);

        } catch (IOException exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Transform a document using an XSL transformation.
     *
     * @param xsltSource Stylesheet specifying the transformation.
     * @param xmlSource Input XML to transform.
     * @param result Transformation result.
     * @param parameters Optional transformation parameters.
     * @throws SerializeException if an error occurrs during processing.
     */
    public void transform(Source xsltSource, Source xmlSource, Result result, Map<String, String> parameters)
            throws SerializeException {
        try {
            // A new listener per call, so problems from one transformation never carry into
            // another.
            TransformerErrorListener errorListener = new TransformerErrorListener();
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // Collects problems from compiling the stylesheet.
            transformerFactory.setErrorListener(errorListener);

            Transformer transformer = null;

            // Without a stylesheet, the identity transform copies the input unchanged.
            if (xsltSource == null) {
                transformer = transformerFactory.newTransformer();
            } else {
                transformer = transformerFactory.newTransformer(withoutExternalEntities(xsltSource));
            }
            // Fails before running if compilation reported anything, even just a warning.
            errorListener.throwException();

            // A null map means no parameters.
            if (parameters != null) {
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    transformer.setParameter(entry.getKey(), entry.getValue());
                }
            }
            // Runtime problems reach the same listener, which is empty at this point.
            transformer.setErrorListener(errorListener);
            transformer.transform(withoutExternalEntities(xmlSource), result);
            // Fails if the run reported anything, including warnings.
            errorListener.throwException();

        } catch (TransformerConfigurationException exc) {
            throw new SerializeException(exc);

        } catch (TransformerException exc) {
            throw new SerializeException(exc);

        } catch (SAXException exc) {
            throw new SerializeException(exc);

        } catch (NullPointerException exc) {
            throw new SerializeException("Failed to transform file");
        }
    }

    /**
     * Transform a document using an XSL transformation.
     *
     * @param xsltSource Stylesheet specifying the transformation.
     * @param xmlSource Input XML to transform.
     * @param result Transformation result.
     * @throws SerializeException if an error occurrs during processing.
     */
    public void transform(Source xsltSource, Source xmlSource, Result result)
            throws SerializeException {
        transform(xsltSource, xmlSource, result, null);
    }

    /**
     * Transform a document using the identity transformation.
     *
     * @param xmlSource Input XML to transform.
     * @param result Transformation result.
     */
    public void transform(Source xmlSource, Result result)
            throws SerializeException {
        transform(null, xmlSource, result);
    }

    /**
     * Re-wraps the source so its XML is read by a SAX reader with external general and parameter
     * entities disabled. Sources that do not convert to an InputSource, such as a DOMSource, are
     * returned unchanged, and null stays null.
     */
    private static Source withoutExternalEntities(Source source) throws SAXException {
        InputSource inputSource = source != null ? SAXSource.sourceToInputSource(source) : null;
        if (inputSource == null) {
            return source;
        }
        XMLReader xmlReader = XMLReaderFactory.createXMLReader();
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return new SAXSource(xmlReader, inputSource);
    }


    /**
     * Parse time given in ISO8601 format.
     */
    public DateTime parseTime(String dateTimeString) {
        // Joda throws IllegalArgumentException on malformed input.
        return DateTime.parse(dateTimeString);
    }

    /**
     * Return string representation of the given time as a local date-time.
     */
    public String formatTime(DateTime dateTime) {
        // Drops the zone and keeps the wall-clock fields in the DateTime's own zone. Two instants
        // in different zones can therefore format alike.
        return dateTime.toLocalDateTime().toString();
    }

    /**
     * Calculate the number of milliseconds between local time and given time.
     *
     * @return Number of milliseconds between local time and given time, 0 if the given time is in the future.
     */
    public long getRelativeTime(DateTime now, DateTime time) {
        // For example, now at 10000 ms and time at 7500 gives 2500, while time at 12000 gives 0.
        return Math.max(now.getMillis() - time.getMillis(), 0);
    }

    /**
     * Calculate the time lying the given number of milliseconds before the given time.
     *
     * @return The given time minus the offset.
     */
    public DateTime getLocalTimeFromRelativeTime(DateTime now, long timeOffset) {
        // The inverse of getRelativeTime for past times. For example, 10000 ms minus 2500 gives
        // 7500. A negative offset moves forward in time.
        return now.minus(timeOffset);
    }
}

package at.draverel.toolkit.xml.sax;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * This class defines the SAX XML Toolkit utility class
 *
 */
public class SAXXMLToolkit {

    // Class static
    static ESLLogger logger = ESLLogger.getLogger(SAXXMLToolkit.class);

    static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";

    /**
     * Namespace URI that selects W3C XML Schema as the SchemaFactory language.
     */
    static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";

    /**
     * Convenience class to inject as error handler to the XML toolkit class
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

    // INSTANCE VARIABLES
    private final Schema schema;
    /**
     * Handler for the parser; warnings, errors and fatal errors are only logged here.
     */
    private final ErrorHandler errorHandler = new LoggingErrorHandler();
    /**
     * Set to namespace-aware once in the constructor; every parser created later inherits that
     * setting.
     */
    private SAXParserFactory parserFactory = SAXParserFactory.newInstance();

    public SAXXMLToolkit() throws InitializationException {
        this(null);
    }

    /**
     * A null filename means no schema is loaded, and validate then accepts everything.
     */
    public SAXXMLToolkit(String xsdSchemaFilename) throws InitializationException {
        // Create simple SAX factory
        parserFactory.setNamespaceAware(true);

        // Create schema
        schema = createSchema(xsdSchemaFilename);
    }

    /**
     * Load the given filename from the XSD directory.
     *
     * @param xsdSchemaFilename The filename for the schema (xsd format)
     * @return The parsed schema or null, if unspecified
     */
    private Schema createSchema(String xsdSchemaFilename) throws InitializationException {
        // Create schema
        if (xsdSchemaFilename != null) {
            // Create new schema factory (namespace XML)
            SchemaFactory schemaFactory = SchemaFactory.newInstance(W3C_XML_SCHEMA);
            // Load schema
            InputStream xsdStream = SAXXMLToolkit.class.getResourceAsStream("/xsd/" + xsdSchemaFilename);

            Source schemaFile = new StreamSource(xsdStream);

            try {
                // A schema that fails to compile becomes an InitializationException naming the
                // file, so construction fails early.
                return schemaFactory.newSchema(schemaFile);
            } catch (SAXException exc) {
                throw new InitializationException(exc, "Failed loading '%s'", xsdSchemaFilename);
            }
        } else {
            return null;
        }
    }

    // ----------------
    // Parser Details
    // ----------------

    /**
     * Parse XML file via {@link XMLReader}.
     *
     * @param <V>             The {@link ContentHandler} which works on the result of the operation
     * @param xmlFile         The XML file
     * @param contentHandler  The SAX content handler
     * @throws FileNotFoundException If file not found
     * @throws SerializeException    If parsing not successful
     */
    public <V extends SAXContentHandler<?>> void parseXML(File xmlFile, V contentHandler)
            throws FileNotFoundException, SerializeException {

        // The parser reads raw bytes, so it honours the encoding declared in the XML.
        FileInputStream xmlStream = new FileInputStream(xmlFile);
        try {
            parseXML(new InputSource(xmlStream), contentHandler);
        } finally {
            StreamUtils.close(xmlStream);
        }
    }

    /**
     * Parse XML stream via {@link XMLReader}.
     *
     * @param <V>             The {@link ContentHandler} which works on the result of the operation
     * @param xmlInputStream  An {@link InputStream}
     * @param contentHandler  The SAX content handler
     * @throws SerializeException If parsing not successful
     */
    public <V extends SAXContentHandler<?>> void parseXML(InputStream xmlInputStream, V contentHandler) throws SerializeException {
        parseXML(new InputSource(xmlInputStream), contentHandler);
    }

    /**
     * Parse input source XML via {@link XMLReader}
     *
     * @param <V>            The {@link ContentHandler} which works on the result of the operation
     * @param inputSource    The SAX input source
     * @param contentHandler The SAX content handler
     * @throws SerializeException If parsing not successful
     */
    public <V extends SAXContentHandler<?>> void parseXML(InputSource inputSource, V contentHandler)
            throws SerializeException {

        // Create reader
        XMLReader xmlReader = createReader();

        // Add custom handler
        xmlReader.setContentHandler(contentHandler);

        try {
            // IO and parse failures both surface as SerializeException, so callers handle a single
            // exception type.
            xmlReader.parse(inputSource);
        } catch (IOException exc) {
            throw new SerializeException(exc);
        } catch (SAXException exc) {
            throw new SerializeException(exc);
        }
    }

    /**
     * Create and initialize XML reader.
     *
     * @return XML reader; never null
     */
    private XMLReader createReader() throws SerializeException {
        // Each call builds its own parser and reader, so separate parses never share parser state.
        try {
            // Configure parser
            SAXParser saxParser = parserFactory.newSAXParser();

            // Configure reader
            XMLReader xmlReader = saxParser.getXMLReader();

            // Do not resolve external entities or DTDs
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // This feature name is parser-specific; a parser that does not recognise it throws
            // SAXNotRecognizedException, which surfaces as SerializeException.
            xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            // Set error handler (customized one)
            xmlReader.setErrorHandler(errorHandler);

            return xmlReader;
        } catch (ParserConfigurationException exc) {
            throw new SerializeException(exc, "Failed to load SAX XML parser/reader");
        } catch (SAXException exc) {
            throw new SerializeException(exc, "Failed to load SAX XML parser/reader");
        }
    }

    // ------------------
    // Schema Validation
    // ------------------

    /**
     * Validate the given source file, based on the schema
     *
     * @param source Valid {@link Source}
     * @throws SerializeException In case of being non-valid
     */
    public void validate(Source source) throws SerializeException {

        try {
            // Without a schema this is a no-op and every source passes.
            if (schema != null) {
                // A fresh Validator per call, because a Schema can be shared but a Validator
                // cannot be used by several threads at once.
                Validator validator = schema.newValidator();
                // Do not load external DTDs referenced by the validated document
                validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
                // Warnings are logged; validity errors stop validation and surface as
                // SerializeException.
                validator.setErrorHandler(new ErrorHandler() {
                    @Override
                    public void warning(SAXParseException exception) throws SAXException {
                        logger.warn(exception.getMessage());
                    }

                    @Override
                    public void fatalError(SAXParseException exception) throws SAXException {
                        throw exception;
                    }

                    @Override
                    public void error(SAXParseException exception) throws SAXException {
                        throw exception;
                    }
                });
                validator.validate(source);
            }
        } catch (SAXException exc) {
            throw new SerializeException(exc);
        } catch (IOException exc) {
            throw new SerializeException(exc);
        }
    }
}

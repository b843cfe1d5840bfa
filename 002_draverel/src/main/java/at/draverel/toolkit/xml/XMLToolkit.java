/*
 * Parses XML into DOM elements, optionally validates them against an XSD schema, runs XSLT or
 * identity transforms, and offers small Joda-Time helpers. The constructor builds a shared
 * DocumentBuilder, used only by newDocument, and may compile a schema from the classpath. The
 * file, stream and string readers all funnel into getDocumentRoot(InputSource), which parses with
 * a fresh namespace-aware builder and then calls validate. Parse, validation and transform
 * failures are rethrown as SerializeException, and SAX messages are also logged through one shared
 * handler.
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

public class XMLToolkit
{
    static ESLLogger logger = ESLLogger.getLogger(XMLToolkit.class);

    private final DocumentBuilder documentBuilder;
    private final Schema schema;

    /**
     * Each callback only logs the parse exception's message and returns without throwing, so
     * whether parsing or validation goes on is left to the parser or validator.
     */
    private static class LoggingErrorHandler implements ErrorHandler
    {
        @Override
        public void warning(SAXParseException exc)
            throws SAXException
        {
            logger.warn(exc.getMessage());
        }

        @Override
        public void fatalError(SAXParseException exc)
            throws SAXException
        {
            logger.error(exc.getMessage());
        }

        @Override
        public void error(SAXParseException exc)
            throws SAXException
        {
            logger.error(exc.getMessage());
        }
    }

    /**
     * One handler instance serves the shared builder, every per-call parser and every validator;
     * it holds no state of its own.
     */
    private final ErrorHandler errorHandler = new LoggingErrorHandler();

    public XMLToolkit() throws InitializationException
    {
        // With no schema name, the schema stays null and validate does nothing.
        this(null);
    }

    /**
     * The schema name is resolved on the classpath under "/xsd/", so "a.xsd" is read from
     * "/xsd/a.xsd".
     */
    public XMLToolkit(String xsdSchemaFilename) throws InitializationException
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // This builder comes from a default factory and is used only to create empty
            // documents; parsing uses its own configured builder.
            documentBuilder = factory.newDocumentBuilder();
            documentBuilder.setErrorHandler(errorHandler);

            schema = createSchema(xsdSchemaFilename);
        }
        catch (ParserConfigurationException exc)
        {
            throw new InitializationException(exc, "Failed loading XML document builder");
        }
    }
    
    private Schema createSchema(String xsdSchemaFilename) throws InitializationException
    {
        if (xsdSchemaFilename != null)
        {
            SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            InputStream xsdStream = XMLToolkit.class.getResourceAsStream("/xsd/" + xsdSchemaFilename);
            Source schemaFile = new StreamSource(xsdStream);

            try
            {
                // The schema is compiled once here and reused by every later validate call.
                return schemaFactory.newSchema(schemaFile);
            }
            catch (SAXException exc)
            {
                throw new InitializationException(exc, "Failed loading '%s'", xsdSchemaFilename);
            }
            finally
            {
                // Runs on success and on failure; the compiled Schema no longer needs the stream.
                StreamUtils.close(xsdStream);
            }
        }

        // A null schema is the marker validate checks to skip validation.
        return null;
    }

    public Document newDocument()
    {
        return documentBuilder.newDocument();
    }

    /**
     * Any IOException here, including a missing file, is caught below and wrapped in
     * SerializeException.
     */
    public Element getDocumentRootFromFile(File xmlFile) throws FileNotFoundException, SerializeException
    {
        FileInputStream inputStream = null;
        UnicodeBOMInputStream unicodeBOMInputStream = null;
        try
        {
            inputStream = new FileInputStream(xmlFile);
            unicodeBOMInputStream = new UnicodeBOMInputStream(inputStream);
            // The byte-order mark is skipped before decoding so it is not read as a character
            // before the XML declaration.
            unicodeBOMInputStream.skipBOM();
            // Because the parser gets a Reader, the bytes are always decoded as UTF-8 and any
            // encoding named in the XML declaration has no effect.
            InputStreamReader reader = new InputStreamReader(unicodeBOMInputStream, Charset.forName("UTF-8"));
            return getDocumentRoot(new InputSource(reader));
        }
        catch (IOException exc)
        {
            throw new SerializeException(exc);
        }
        finally
        {
            // The wrapper is closed first, then the underlying file stream.
            StreamUtils.close(unicodeBOMInputStream);
            StreamUtils.close(inputStream);
        }
    }

    public Element getDocumentRootFromInputStream(InputStream xmlInputStream) throws SerializeException
    {
        // Given raw bytes, the parser itself determines the encoding.
        return getDocumentRoot(new InputSource(xmlInputStream));
    }

    public Element getDocumentRootFromString(String xmlData) throws SerializeException
    {
        return getDocumentRoot(new InputSource(new StringReader(xmlData)));
    }

    /**
     * The source's node must be a Document, or the cast throws ClassCastException; validation runs
     * before the root is returned.
     */
    public Element getDocumentRoot(DOMSource domSource) throws SerializeException
    {
        validate(domSource);
        Document document = (Document)domSource.getNode();
        return document.getDocumentElement();
    }

    public Element getDocumentRoot(InputSource inputSource) throws SerializeException
    {
        try
        {
            // A new factory is built per call so these parser settings do not touch the shared
            // builder.
            DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
            documentFactory.setNamespaceAware(true);
            // do not resolve external entities from parsed input
            documentFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = documentFactory.newDocumentBuilder();
            builder.setErrorHandler(errorHandler);

            Document document = builder.parse(inputSource);

            // Parsing succeeds first and validation follows; a schema violation surfaces as a
            // SerializeException from validate.
            validate(new DOMSource(document));

            return document.getDocumentElement();
        }
        catch (ParserConfigurationException exc)
        {
            throw new SerializeException(exc);
        }
        catch (SAXException exc)
        {
            throw new SerializeException(exc);
        }
        catch (IOException exc)
        {
            throw new SerializeException(exc);
        }
    }

    public void validate(Source source) throws SerializeException
    {
        try
        {
            if (schema != null)
            {
                // A new Validator is made for each call, because a Schema may be shared while a
                // Validator should not be used by two threads at once.
                Validator validator = schema.newValidator();
                validator.setErrorHandler(errorHandler);
                validator.validate(source);
            }
        }
        catch (SAXException exc)
        {
            throw new SerializeException(exc);
        }
        catch (IOException exc)
        {
            throw new SerializeException(exc);
        }
    }

    /**
     * A null xsltSource gives an identity transformer, which copies xmlSource to result unchanged;
     * a null parameters map sets no parameters.
     */
    public void transform(Source xsltSource, Source xmlSource, Result result, Map<String, String> parameters)
        throws SerializeException
    {
        try
        {
            // One listener collects problems from compiling the stylesheet and from running the
            // transform, and is checked after each stage.
            TransformerErrorListener errorListener = new TransformerErrorListener();
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            transformerFactory.setErrorListener(errorListener);
            Transformer transformer = null;

            if (xsltSource == null)
            {
                transformer = transformerFactory.newTransformer();
            }
            else
            {
                transformer = transformerFactory.newTransformer(xsltSource);
            }

            // Gives the listener a chance to throw for problems reported while the stylesheet was
            // compiled, before any parameters are set.
            errorListener.throwException();

            if (parameters != null)
            {
                for (Map.Entry<String, String> entry: parameters.entrySet())
                {
                    transformer.setParameter(entry.getKey(), entry.getValue());
                }
            }

            // The transformer is given the same listener so runtime problems reach the check that
            // follows.
            transformer.setErrorListener(errorListener);
            transformer.transform(xmlSource, result);

            errorListener.throwException();
        }
        catch (TransformerConfigurationException exc)
        {
            throw new SerializeException(exc);
        }
        catch (TransformerException exc)
        {
            throw new SerializeException(exc);
        }
        catch(java.lang.NullPointerException exc) {
            throw new SerializeException("Failed to transform file");
        }
    }

    public void transform(Source xsltSource, Source xmlSource, Result result)
        throws SerializeException
    {
        transform(xsltSource, xmlSource, result, null);
    }
    
    public void transform(Source xmlSource, Result result) throws SerializeException {
        transform(null, xmlSource, result);
    }
    
    public DateTime parseTime(String dateTimeString)
    {
        // Parses an ISO 8601 text through Joda-Time's default parser.
        return DateTime.parse(dateTimeString);
    }

    public String formatTime(DateTime dateTime)
    {
        // The local wall-clock fields are printed in ISO form without any zone offset.
        return dateTime.toLocalDateTime().toString();
    }

    public long getRelativeTime(DateTime now, DateTime time)
    {
        // Age of time in milliseconds, clamped at zero: now at 5000 and time at 3000 gives 2000,
        // while a time of 7000 gives 0.
        return Math.max(now.getMillis() - time.getMillis(), 0L);
    }

    public DateTime getLocalTimeFromRelativeTime(DateTime now, long timeOffset)
    {
        // Inverse of getRelativeTime: now at 5000 and offset 2000 gives 3000; a clamped offset of
        // 0 maps back to now.
        return now.minus(timeOffset);
    }
}

/*
 * Validates XML against an XSD loaded from the classpath under /xsd/, either directly or after
 * running it through an XSLT. The constructor builds one SAX reader configured with the schema,
 * and every call reuses it. Each call creates a fresh XMLValidationResult and attaches its handler
 * to that reader, so all problems, including thrown exceptions, end up in the returned result
 * instead of propagating. The transform path writes its output to memory and then parses those
 * bytes with the same reader.
 */
package at.draverel.toolkit.xml;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Properties;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class validates XML documents against an XSD, optionally after applying an XSLT.
 */
public class XMLValidator {

    static ESLLogger logger = ESLLogger.getLogger(XMLValidator.class);

    private XMLReader xsdValidationReader;

    /**
     * Constructor.
     */
    public XMLValidator(String xsdFile) throws InitializationException {

        // If the XSLTC factory class is on the classpath, this JVM-wide system property makes
        // later TransformerFactory.newInstance() calls anywhere in the process use it; if the
        // class is missing, the default stays.
        try {
            Class.forName("org.apache.xalan.xsltc.trax.TransformerFactoryImpl");
            String key = "javax.xml.transform.TransformerFactory";
            String value = "org.apache.xalan.xsltc.trax.TransformerFactoryImpl";

            Properties props = System.getProperties();
            props.put(key, value);
            System.setProperties(props);

        } catch (ClassNotFoundException ignore) {
        }

        ByteArrayInputStream xsdInputStream = null;
        InputStream xsdResourceStream = null;
        try {
            xsdResourceStream = XMLValidator.class.getResourceAsStream("/xsd/" + xsdFile);
            // Any failure here, including a missing resource, is wrapped in
            // InitializationException below. Closing a ByteArrayInputStream has no effect, so the
            // finally block leaves the schema bytes readable.
            xsdInputStream = new ByteArrayInputStream(IOUtils.toByteArray(xsdResourceStream));
            xsdValidationReader = XMLReaderFactory.createXMLReader();
            xsdValidationReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xsdValidationReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // These JAXP properties make the reader check documents against the given XSD while
            // parsing.
            xsdValidationReader.setProperty("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");
            xsdValidationReader.setProperty("http://java.sun.com/xml/jaxp/properties/schemaSource", xsdInputStream);

        } catch (Exception exc) {
            throw new InitializationException(exc);
        } finally {
            StreamUtils.close(xsdInputStream);
            StreamUtils.close(xsdResourceStream);
        }
    }

    /**
     * Validate the given XML string.
     *
     * @return An XMLValidationResult capturing errors and warnings if encountered.
     */
    public XMLValidationResult validateXML(String resultString) {
        return validateXML(new InputSource(new StringReader(resultString)));
    }

    /**
     * Validate the XML read from the given stream.
     *
     * @return An XMLValidationResult capturing errors and warnings if encountered.
     */
    public XMLValidationResult validateXML(InputStream inputStream) {
        return validateXML(new InputSource(inputStream));
    }

    /**
     * Validate the XML read from the given input source.
     *
     * @return An XMLValidationResult capturing errors and warnings if encountered.
     */
    public XMLValidationResult validateXML(InputSource inputSource) {
        XMLValidationResult result = new XMLValidationResult();

        try {
            // The reader is shared, so its handlers are replaced before every parse, and one
            // handler takes both content and error events.
            xsdValidationReader.setErrorHandler(result.getErrorHandler());
            xsdValidationReader.setContentHandler(result.getErrorHandler());
            xsdValidationReader.parse(inputSource);

        } catch (Exception exc) {
            logger.info("Error validating XML: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
            // Parse failures are not rethrown; they become a fatal error in the result, which is
            // still returned.
            result.getErrorHandler().fatalError(exc);
        }

        return result;
    }

    public XMLValidationResult validate(Source xsltSource, Source xmlSource) {
        XMLValidationResult result = new XMLValidationResult();

        // Names the interpreting processor explicitly, so the XSLTC setting from the constructor
        // does not apply to this factory.
        TransformerFactory transformerFactory = TransformerFactory.newInstance("org.apache.xalan.processor.TransformerFactoryImpl", null);
        transformerFactory.setErrorListener(result.getErrorHandler());

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Transformer transformer = null;

        try {
            // Without a stylesheet the identity transform copies the input unchanged, so the call
            // only validates it.
            if (xsltSource == null) {
                transformer = transformerFactory.newTransformer();
            } else {
                transformer = transformerFactory.newTemplates(withoutExternalEntities(xsltSource)).newTransformer();
            }

            transformer.setErrorListener(result.getErrorHandler());

            StreamResult streamResult = new StreamResult(outputStream);
            transformer.transform(withoutExternalEntities(xmlSource), streamResult);

            xsdValidationReader.setErrorHandler(result.getErrorHandler());
            xsdValidationReader.setContentHandler(result.getErrorHandler());
            // The transformed output, not the original input, is what gets validated.
            xsdValidationReader.parse(new InputSource(new ByteArrayInputStream(outputStream.toByteArray())));

        } catch (Exception exc) {
            logger.info("Error validating XML: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
            result.getErrorHandler().fatalError(exc);

        } finally {
            StreamUtils.close(outputStream);
        }

        return result;
    }

    /**
     * Re-wraps stream or SAX sources in a reader with external entities disabled. When no
     * InputSource can be derived, as for a DOM source, or the source is null, the source is
     * returned unchanged.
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
}

package at.draverel.toolkit.options.optionvalue;

import at.draverel.toolkit.options.OptionException;
import at.draverel.toolkit.options.converter.ConversionException;
import at.draverel.toolkit.options.converter.Converter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Implements an element attribute as an option value. The attribute is referenced by the given key. The values are converted to their string representation using a set
 * {@link Converter}.
 * <p>
 * The object holding the attribute is expected to have the attribute in form of an {@link Element}. The converter is solely used to actually convert between string
 * presentation and object value.
 *
 * @param <T>
 *            the type of this object's {@link OptionValue}
 */
public class ElementAttributeOptionValue<T> implements XSLOptionValue<T> {

    /** The element to apply changes on. */
    private Element element;
    /** The (XML) name of the attribute represented by this value object. */
    private String attributeKey;
    /** A converter */
    private Converter<T, String> stringConverter;
    /** The default value. */
    private final String defaultValue;

    /** The cached value from the xml document. */
    private String stringValue = null;

    /** The cached value from inheriting options. */
    private String inheritatedValue = null;

    /**
     * Creates a new option value representing an element's attribute. The given converter is used for retransforming the stored string presentation to an object.
     *
     * @param element
     *            the option value holding element
     * @param attributeKey
     *            the name of the attribute
     * @param defaultValue
     *            the default value in case of existence of no current attribute value
     * @param stringConverter
     *            a String converter to be used to parse values
     */
    public ElementAttributeOptionValue(Element element, String attributeKey, String defaultValue, Converter<T, String> stringConverter) {
        this.element = element;
        this.attributeKey = attributeKey;
        this.defaultValue = defaultValue;
        this.stringConverter = stringConverter;
        this.stringValue = parseStringValue();
    }

    /**
     * A plain attribute on the element wins over an xsl:attribute child of the same name. The
     * default is returned only when neither form exists or serialization fails.
     */
    private String parseStringValue() {
        Element xslAttribute = getSpecifiedXSLAttribute();
        // Check attributes string value
        if (element.hasAttribute(attributeKey)) {
            return element.getAttribute(attributeKey);
        }
        // Check xsl:attribute element
        if (xslAttribute != null) {
            try {
                // TODO Check if there is another way to get text contents from the xsl:attribute node
                TransformerFactory transFactory = TransformerFactory.newInstance();
                Transformer transformer = transFactory.newTransformer();
                StringWriter buffer = new StringWriter();
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                transformer.transform(new DOMSource(xslAttribute), new StreamResult(buffer));
                String value = buffer.toString();
                // Cuts the serialized text down to what lies between the outer start and end tags.
                // A span too short for that gives an empty value.
                int start = value.indexOf(">");
                int end = value.lastIndexOf("<");
                if (start + 1 < end) {
                    value = value.substring(start + 1, end);
                } else {
                    value = "";
                }
                // Line breaks are removed before collapsing runs of whitespace, so the cached
                // value is a single line.
                value = value.replaceAll("\r", "");
                value = value.replace("\n", "");
                return StringUtils.normalizeSpace(value);
            } catch (TransformerConfigurationException e) {
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * Returns the specified XSL element containing this option's XSL attribute.
     *
     * @return Reference to the XSL element containing this option's XSL attribute or <code>null</code> if no such element exists.
     */
    private Element getSpecifiedXSLAttribute() {
        // Only direct children are searched. The first one whose node name is literally
        // "xsl:attribute" and whose name attribute equals the key is returned.
        NodeList childNodes = element.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            final Node node = childNodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                final Element childElement = (Element) node;
                if (childElement.getNodeName().equals("xsl:attribute") && childElement.hasAttribute("name")) {
                    String attributeName = childElement.getAttribute("name");
                    if (attributeName.equals(attributeKey)) {
                        return childElement;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void setValueFromString(String value) throws OptionException {
        // Null, empty or default values remove the attribute instead of storing it, so the default
        // is never written into the document.
        if ((value == null) || value.equals(defaultValue) || value.isEmpty()) {
            removeAttribute();
        } else {
            if (!value.equals(defaultValue)) {
                setAttribute(value);
            }
        }
    }

    @Override
    public void set(T value) throws OptionException {
        try {
            // The converted string is compared against the default, so the converter runs before
            // the emptiness check and must accept any non-null value.
            if ((value == null) || stringConverter.convert(value).equals(defaultValue) || value.toString().isEmpty()) {
                removeAttribute();
            } else {
                if (!value.equals(defaultValue)) {
                    setAttribute(stringConverter.convert(value));
                }
            }
        } catch (DOMException e) {
            throw new OptionException(e);
        }
    }

    private void setAttribute(String stringValue) {
        Element xslAttribute = getSpecifiedXSLAttribute();
        // Values holding XSL markup cannot live in a plain attribute. They become an xsl:attribute
        // child instead, and whichever form existed before is removed first.
        if (stringValue.contains("<xsl:value-of select")) {
            try {
                Element dummyElement = createDummyElement(stringValue);
                if (xslAttribute == null) {
                    element.removeAttribute(attributeKey);
                } else {
                    element.removeChild(xslAttribute);
                }
                // The parsed node belongs to a separate document and must be imported before it
                // can be attached here.
                Node importedNode = element.getOwnerDocument().importNode(dummyElement, true);
                if (element.hasChildNodes()) {
                    // Inserted as first child because XSLT requires xsl:attribute to come before
                    // any other content of the element.
                    element.insertBefore(importedNode, element.getFirstChild());
                } else {
                    element.appendChild(importedNode);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
                return;
            }
        } else {
            // Switching from the child form back to a plain attribute drops the xsl:attribute
            // child, so only one form exists at a time.
            if (xslAttribute != null) {
                removeAttribute();
            }
            element.setAttribute(attributeKey, stringValue);
        }
        this.stringValue = stringValue;
    }

    private Element createDummyElement(String stringValue) throws ParserConfigurationException, SAXException, IOException {
        // The value is spliced in as raw markup and must be well-formed XML. The factory is not
        // namespace-aware by default, so the xsl prefix needs no declaration here.
        String dummyString = "<xsl:attribute name=\"" + attributeKey + "\">" + stringValue + "</xsl:attribute>";
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Reject DOCTYPE declarations to prevent external entity resolution
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(new InputSource(new StringReader(dummyString)));
        return document.getDocumentElement();
    }

    /** Removes the given attribute from the owning element if it is set. */
    private void removeAttribute() {
        Element xslAttribute = getSpecifiedXSLAttribute();
        // Clears the cache. Only one of the two forms is removed: the child if present, otherwise
        // the attribute.
        stringValue = null;
        if (xslAttribute == null) {
            element.removeAttribute(attributeKey);
        } else {
            element.removeChild(xslAttribute);
        }
    }

    @Override
    public T get() throws OptionException {
        try {
            // Reads only the plain attribute. A value held in an xsl:attribute child, or an unset
            // value, yields null rather than the default.
            if (!element.hasAttribute(attributeKey)) {
                return null;
            }
            return stringConverter.reconvert(element.getAttribute(attributeKey));
        } catch (ConversionException exc) {
            throw new OptionException(exc.getMessage(), exc.getCause());
        }
    }

    @Override
    public String getValueAsString() {
        // The inherited value stands in when this option has no own value or only repeats the
        // default.
        if (stringValue == null || stringValue.equals(defaultValue)) {
            if (inheritatedValue != null) {
                return inheritatedValue;
            }
        }
        return stringValue;
    }

    @Override
    public void setInheritatedValue(String inheritatedValue) {
        this.inheritatedValue = inheritatedValue;
    }

}

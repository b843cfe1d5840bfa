/*
 * Keeps an element's inner markup, apart from any xsl:attribute children, as a string option
 * value, caching it in stringValue. The constructor reads that markup once through
 * parseStringValue; set then replaces the element's other children with nodes parsed from the new
 * text, turning line breaks into br elements. get and getValueAsString return only the cached
 * string and never re-read the element. So after construction the cache holds serialized,
 * space-normalized markup, while after set it holds the raw string as passed in.
 */
package at.draverel.toolkit.options.optionvalue;

import at.draverel.toolkit.options.OptionException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TextOptionValue implements XSLOptionValue<String> {

    private static final String LINE_BREAK = "<br />";

    private final Element element;
    private String stringValue;

    public TextOptionValue(Element element) {
        this.element = element;
        this.stringValue = parseStringValue();
    }

    /**
     * Works on a deep clone so that dropping xsl:attribute children for serialization leaves the
     * live element untouched.
     */
    private String parseStringValue() {
        Element dummyElement = (Element) element.cloneNode(true);
        NodeList childNodes = dummyElement.getChildNodes();
        List<Node> nodesToRemove = new ArrayList<Node>();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node item = childNodes.item(i);
            if (item.getNodeName().contains("xsl:attribute")) {
                nodesToRemove.add(item);
            }
        }
        // Removal waits until the scan is finished because child NodeLists are live, and removing
        // nodes during the loop would shift indexes and skip siblings.
        for (Node node : nodesToRemove) {
            dummyElement.removeChild(node);
        }
        try {
            TransformerFactory transFactory = TransformerFactory.newInstance();
            Transformer transformer = transFactory.newTransformer();
            StringWriter buffer = new StringWriter();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(dummyElement), new StreamResult(buffer));
            String value = buffer.toString();
            // Keeps only the inner content between the opening and closing tags: for "<p>a
            // <b>x</b></p>" start is 2 and end points at "</p>", giving "a <b>x</b>". A
            // self-closed "<p/>" has end before start, so the result is "".
            int start = value.indexOf(">");
            int end = value.lastIndexOf("<");
            if (start + 1 < end) {
                value = value.substring(start + 1, end);
            } else {
                value = "";
            }
            value = value.replaceAll("\r", "");
            value = value.replace("\n", "");
            // Remove overlapping spaces
            return StringUtils.normalizeSpace(value);
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        // Reached only when serialization failed, so the cached value becomes null.
        return null;
    }

    @Override
    public void set(String value) throws OptionException {
        // The raw value is cached before any DOM change, including the null case.
        this.stringValue = value;
        if (value == null) {
            removeText();
        } else {
            removeText();
            setText(value);
        }
    }

    private void setText(String value) throws OptionException {
        value = insertBreaks(value);

        try {
            // The value is parsed as XML content, so it must be well-formed inside the wrapper;
            // text such as "a<b" makes parsing fail, and that failure comes back as an
            // OptionException.
            Element dummyElement = createDummyElement(value, true);
            dummyElement = (Element) dummyElement.getElementsByTagName("textOption").item(0);
            Node importedNode = element.getOwnerDocument().importNode(dummyElement, true);
            // Children are copied to a list first, since appendChild moves each node out of the
            // live NodeList of importedNode.
            NodeList childNodes = importedNode.getChildNodes();
            List<Node> nodes = new ArrayList<Node>();
            for (int i = 0; i < childNodes.getLength(); i++) {
                nodes.add(childNodes.item(i));
            }
            for (Node node : nodes) {
                element.appendChild(node);
            }
        } catch (Exception exc) {
            throw new OptionException(exc);
        }

    }

    /**
     * Joins lines with LINE_BREAK only between them: "a\nb\nc" becomes "a<br />b<br />c", "a\n"
     * becomes "a", and "" stays "".
     */
    private String insertBreaks(String value) {
        StringBuilder builder = new StringBuilder();
        Scanner scanner = new Scanner(value);
        while (scanner.hasNextLine()) {
            String line = scanner.nextLine();
            builder.append(line);
            if (scanner.hasNextLine()) {
                builder.append(LINE_BREAK);
            }
        }
        return builder.toString();
    }

    /**
     * Removes all children except those whose name contains xsl:attribute, so attribute
     * definitions kept as child elements survive a text change.
     */
    private void removeText() {
        NodeList childNodes = element.getChildNodes();
        List<Node> nodesToRemove = new ArrayList<Node>();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node item = childNodes.item(i);
            if (!item.getNodeName().contains("xsl:attribute")) {
                nodesToRemove.add(item);
            }
        }
        for (Node node : nodesToRemove) {
            element.removeChild(node);
        }
    }

    private Element createDummyElement(String stringValue, boolean ignoreWhitespace) throws ParserConfigurationException, SAXException, IOException {
        // The text is wrapped in a stylesheet template so it can be parsed as one document;
        // setText then takes the children of textOption.
        String dummyString = "<xsl:stylesheet xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" version=\"1.0\">"
                + "<xsl:template match=\"/\"><textOption>" + stringValue + "</textOption></xsl:template></xsl:stylesheet>";
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Reject DOCTYPE declarations to prevent external entity resolution
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        // With namespace awareness off, prefixed names such as xsl:value-of in the text are read
        // as plain names.
        factory.setNamespaceAware(false);
        factory.setIgnoringElementContentWhitespace(ignoreWhitespace);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(new InputSource(new StringReader(dummyString)));
        return document.getDocumentElement();
    }

    @Override
    public String get() throws OptionException {
        return stringValue;
    }

    @Override
    public void setValueFromString(String value) throws OptionException {
        this.set(value);
    }

    @Override
    public String getValueAsString() {
        return stringValue;
    }

    @Override
    public void setInheritatedValue(String inheritatedValue) {
    }

}

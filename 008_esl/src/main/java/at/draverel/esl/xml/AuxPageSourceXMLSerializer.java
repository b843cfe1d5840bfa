/*
 * Converts an AuxPageSource to and from an XML document whose "aux-page" root holds the revision
 * as a hex byte attribute and the data as hex text. toXML builds a fresh document from the
 * toolkit. parseXML reads a file down to its root element and rebuilds a RawAuxPageSource from it.
 * Any IllegalArgumentException from formatting or hex parsing is rethrown as a SerializeException.
 */
package at.draverel.esl.xml;

import at.draverel.esl.auxpage.AuxPageSource;
import at.draverel.esl.auxpage.RawAuxPageSource;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.bind.DatatypeConverter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AuxPageSourceXMLSerializer implements XMLSerializer<AuxPageSource> {

    private final XMLToolkit xmlToolkit;

    public AuxPageSourceXMLSerializer() throws InitializationException {
        this.xmlToolkit = new XMLToolkit();
    }

    public Document toXML(AuxPageSource auxPageSource) throws SerializeException {
        try {
            Document document = xmlToolkit.newDocument();

            Element root = document.createElement("aux-page");
            // "%02X" pads to two uppercase hex digits, so a revision of 5 is written as "05".
            root.setAttribute("revision", String.format("%02X", auxPageSource.getRevision()));

            // With null data the root is left without text content.
            if (auxPageSource.getData() != null) {
                root.setTextContent(DatatypeConverter.printHexBinary(auxPageSource.getData()));
            }

            document.appendChild(root);
            return document;
        } catch (IllegalArgumentException exc) {
            throw new SerializeException(exc);
        }
    }

    public AuxPageSource parseXML(final File auxPageSourceFile) throws FileNotFoundException, SerializeException {
        return parseXML(xmlToolkit.getDocumentRootFromFile(auxPageSourceFile));
    }

    private AuxPageSource parseXML(final Element root) throws SerializeException {
        try {
            // The attribute is parsed as a base-16 int and then narrowed, so "FF" gives 255 and
            // casts to -1. A missing attribute reads as an empty string, and the resulting
            // NumberFormatException is wrapped below.
            byte revision = (byte) Integer.parseInt(root.getAttribute("revision"), 16);
            // Odd-length or non-hex text throws IllegalArgumentException.
            byte[] data = DatatypeConverter.parseHexBinary(root.getTextContent());

            return new RawAuxPageSource(revision, data);
        } catch (IllegalArgumentException exc) {
            throw new SerializeException(exc);
        }
    }
}

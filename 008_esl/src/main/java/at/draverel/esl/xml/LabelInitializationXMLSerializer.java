/*
 * Builds a LabelInfo document from a LabelInitialization, writing each value the initialization
 * reports as present as a child element holding its text. Serialization goes only one way here:
 * createRecord produces the document and nothing reads it back.
 */
package at.draverel.esl.xml;

import at.draverel.esl.core.LabelInitialization;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.XMLToolkit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The <code>LabelInitializationXMLSerializer</code> serializes a {@link LabelInitialization} object to xml.
 * 
 */
public class LabelInitializationXMLSerializer implements XMLSerializer<LabelInitialization> {

    private final XMLToolkit xmlToolkit;

    public LabelInitializationXMLSerializer() throws InitializationException {
        this.xmlToolkit = new XMLToolkit();
    }

    public Document createRecord(final LabelInitialization initialization) {

        final Document document = this.xmlToolkit.newDocument();
        final Element root = document.createElement("LabelInfo");

        // Each optional value is guarded by its has-method and omitted when absent, so an
        // initialization with nothing set yields an empty LabelInfo element. Present values always
        // appear in the fixed order Type, RegistrationCode, Serial, Edition, Orientation.
        if (initialization.hasLabelType()) {
            final Element labelTypeElement = document.createElement("Type");
            labelTypeElement.setTextContent(initialization.getLabelType());
            root.appendChild(labelTypeElement);
        }

        if (initialization.hasRegistrationCode()) {
            final Element registrationCodeElement = document.createElement("RegistrationCode");
            // RegistrationCode and Orientation are not set as strings directly; they are rendered
            // with toString and String.valueOf before becoming element text.
            registrationCodeElement.setTextContent(initialization.getRegistrationCode().toString());
            root.appendChild(registrationCodeElement);
        }

        if (initialization.hasSerialNumber()) {
            final Element serialElement = document.createElement("Serial");
            serialElement.setTextContent(initialization.getSerialNumber());
            root.appendChild(serialElement);
        }

        if (initialization.hasEdition()) {
            final Element editionElement = document.createElement("Edition");
            editionElement.setTextContent(initialization.getEdition());
            root.appendChild(editionElement);
        }

        if (initialization.hasOrientation()) {
            final Element editionElement = document.createElement("Orientation");
            editionElement.setTextContent(String.valueOf(initialization.getOrientation()));
            root.appendChild(editionElement);
        }

        document.appendChild(root);

        return document;
    }

}

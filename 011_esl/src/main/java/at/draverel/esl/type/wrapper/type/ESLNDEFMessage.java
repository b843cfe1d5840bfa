/*
 * Represents an NDEF message as an element whose type is an attribute and whose payload is the
 * element's text content.
 */
package at.draverel.esl.type.wrapper.type;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlType(
        name = "NDEFMessage"
)
@XmlRootElement(
        name = "NDEFMessage"
)
public class ESLNDEFMessage {

    public static ESLNDEFMessage newExample() {
        ESLNDEFMessage message = new ESLNDEFMessage();
        message.type = ESLNDEFMessageType.URL;
        message.value = "https://www.labels.example";
        return message;
    }

    /**
     * Defaults to URL through DEFAULT_TYPE, so a message built without setting type still carries
     * one.
     */
    @XmlAttribute
    public ESLNDEFMessageType type = ESLNDEFMessageType.DEFAULT_TYPE;
    @XmlValue
    public String value;
}

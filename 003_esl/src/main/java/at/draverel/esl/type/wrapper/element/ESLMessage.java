/*
 * Holds one text as the body of a Message element. Only the varargs constructor passes it through
 * String.format, so a literal % must then be written as %%.
 */
package at.draverel.esl.type.wrapper.element;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlType(name = "Message")
@XmlRootElement(name = "Message")
public class ESLMessage
{
    @XmlValue
    public String message;

    public ESLMessage(String message)
    {
        this.message = message;
    }

    public ESLMessage(String message, Object... params)
    {
        this(String.format(message, params));
    }

    public ESLMessage() { }
}

/*
 * One key/value pair of a service status. Both are attributes marked required.
 */
package at.draverel.esl.type.wrapper.element;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Property")
@XmlRootElement(name = "Property")
public class ESLServiceStatusProperty
{
    @XmlAttribute(required = true)
    public String Key;

    @XmlAttribute(required = true)
    public String Value;
}

/*
 * JAXB-mapped RawAuxPageSource element carrying revision and type as byte attributes and a text
 * payload as the element body; newExample fills all three for a sample document.
 */
package at.draverel.esl.type.wrapper.type;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlType(name = "RawAuxPageSource")
@XmlRootElement(name = "RawAuxPageSource")
public class ESLRawAuxPageSource {
    /*
        Attributes
     */

    @XmlAttribute
    public Byte revision = null;

    @XmlAttribute
    public Byte type = null;

    /*
        Values
     */

    @XmlValue
    public String data = null;

    /*
        Tests
     */

    public static ESLRawAuxPageSource newExample() {
        final ESLRawAuxPageSource example = new ESLRawAuxPageSource();
        // The int literal 0 fits the byte range, so it narrows and boxes to Byte without a cast; a
        // literal above 127 would not compile.
        example.revision = 0;
        example.type = 0;
        example.data = "aHR0cHM6Ly93d3cuc2VzLWltYWdvdGFnLmNvbQ==";
        return example;
    }

}

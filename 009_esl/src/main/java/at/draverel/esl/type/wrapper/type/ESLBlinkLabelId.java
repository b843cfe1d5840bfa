/*
 * JAXB-mapped FlashId element that extends ESLLED with a required time attribute; newExample
 * builds an instance stamped with the current time for printing a sample XML document.
 */
package at.draverel.esl.type.wrapper.type;

import at.draverel.toolkit.InitializationException;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "FlashId")
@XmlRootElement(name = "FlashId")
public class ESLBlinkLabelId extends ESLLED {
    /*
        Attributes
     */

    @XmlAttribute(required = true)
    public Date time = null;

    /*
        Tests
    */

    public static ESLBlinkLabelId newExample() throws InitializationException {
        final ESLBlinkLabelId example = new ESLBlinkLabelId();
        // Set because the attribute is declared required; JAXB omits a null attribute when
        // marshalling.
        example.time = new Date();
        return example;
    }
}

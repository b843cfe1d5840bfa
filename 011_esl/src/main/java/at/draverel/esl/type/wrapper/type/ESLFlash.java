/*
 * Holds one LED description as the child of a Flash element; the choice mapping lets a field
 * declared as the base type ESLLED be written and read as a BasicLED element.
 */
package at.draverel.esl.type.wrapper.type;

import at.draverel.toolkit.InitializationException;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(
        name = "Flash"
)
@XmlRootElement(name = "Flash")
public class ESLFlash {

    /**
     * BasicLED is the only element name mapped for this field.
     */
    @XmlElements({
            @XmlElement(name = "BasicLED", type = ESLBasicLED.class)
    })
    public ESLLED flash;

    //region Example creation
    public static ESLFlash newExample() throws InitializationException {
        ESLFlash flash = new ESLFlash();

        flash.flash = ESLBasicLED.newExample();

        return flash;
    }
    //endregion
}

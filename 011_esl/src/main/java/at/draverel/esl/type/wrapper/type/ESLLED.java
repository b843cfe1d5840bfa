/*
 * Empty base type for LED descriptions, extended by ESLBasicLED.
 */
package at.draverel.esl.type.wrapper.type;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(
        name = "LED"
)
@XmlRootElement(
        name = "LED"
)
public class ESLLED {
}

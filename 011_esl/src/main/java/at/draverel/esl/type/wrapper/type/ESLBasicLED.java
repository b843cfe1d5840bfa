/*
 * Describes an LED flash as a BasicLED element with color, pattern, optional duration and optional
 * repeat count attributes, and builds a sample.
 */
package at.draverel.esl.type.wrapper.type;

import at.draverel.esl.flashing.LEDColor;
import at.draverel.esl.flashing.LEDPattern;
import at.draverel.toolkit.InitializationException;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(
        name = "BasicLED"
)
@XmlRootElement(
        name = "BasicLED"
)
public class ESLBasicLED extends ESLLED {

    //region Example creation
    public static ESLBasicLED newExample() throws InitializationException {
        // The sample overrides the default color and pattern and sets ten repeats, leaving
        // durationInMinutes null.
        ESLBasicLED led = new ESLBasicLED();
        led.color = LEDColor.BLUE;
        led.pattern = LEDPattern.PATTERN_2;
        led.repeatCount = 10;
        return led;
    }
    //endregion

    @XmlAttribute
    public LEDColor color = LEDColor.DEFAULT_COLOR;
    @XmlAttribute
    public LEDPattern pattern = LEDPattern.DEFAULT_PATTERN;
    /**
     * Both counters default to null, so their attributes are written only when set.
     */
    @XmlAttribute
    public Integer durationInMinutes = null;
    @XmlAttribute
    public Integer repeatCount = null;

}

/*
 * Maps pixel value 0 to white, any other value to yellow.
 */
package at.draverel.esl.core.labeltype;

import at.draverel.toolkit.image.ColorMapping;

public class YellowWhiteColorMapping extends DualColorMapping {

    public YellowWhiteColorMapping(){
        super(ColorMapping.YELLOW);
    }

}

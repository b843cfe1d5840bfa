/*
 * Maps pixel value 0 to white, any other value to red.
 */
package at.draverel.esl.core.labeltype;

import at.draverel.toolkit.image.ColorMapping;

public class RedWhiteColorMapping extends DualColorMapping {

    public RedWhiteColorMapping(){
        super(ColorMapping.RED);
    }

}

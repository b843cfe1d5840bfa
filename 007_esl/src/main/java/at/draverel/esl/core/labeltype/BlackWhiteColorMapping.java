/*
 * Maps pixel value 0 to white, any other value to black.
 */
package at.draverel.esl.core.labeltype;

import at.draverel.toolkit.image.ColorMapping;

public class BlackWhiteColorMapping extends DualColorMapping {


    public BlackWhiteColorMapping(){
        super(ColorMapping.BLACK);
    }

}

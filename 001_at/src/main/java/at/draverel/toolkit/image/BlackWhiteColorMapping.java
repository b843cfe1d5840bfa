/*
 * Two-color mapping with ColorMapping.WHITE as value 0 and ColorMapping.BLACK as value 1.
 */
package at.draverel.toolkit.image;

public class BlackWhiteColorMapping extends DualColorMapping {

    public BlackWhiteColorMapping(){
        super(ColorMapping.BLACK);
    }
}

/*
 * Two-color mapping with ColorMapping.WHITE as value 0 and ColorMapping.RED as value 1.
 */
package at.draverel.toolkit.image;

public class RedWhiteColorMapping extends DualColorMapping {

    public RedWhiteColorMapping(){
        super(ColorMapping.RED);
    }
}

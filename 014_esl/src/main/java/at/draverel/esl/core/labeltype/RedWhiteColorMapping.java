/*
 * Red plane mapping for black-white-red displays: value 0 becomes white and any other value red.
 */
package at.draverel.esl.core.labeltype;

import at.draverel.toolkit.image.ColorMapping;

public class RedWhiteColorMapping implements ColorMapping {

    @Override
    public int[] getColor(int value) {
        return value == 0 ? WHITE : RED;
    }

    @Override
    public int getValue(int[] color) {
        // A single channel carries no red, so it always reads as 0.
        if (color.length == 1) {
            return 0;
        }
        // Three or four channels yield 1 only when the first three exactly match red; any fourth
        // channel is ignored.
        if ((color.length == 3) || (color.length == 4)) {
            return (color[0] == RED[0]) && (color[1] == RED[1]) && (color[2] == RED[2]) ? 1 : 0;
        }
        throw new RuntimeException("No color mapping available");
    }

}

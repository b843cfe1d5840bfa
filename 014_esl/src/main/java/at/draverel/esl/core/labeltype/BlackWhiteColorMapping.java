/*
 * Converts between bit values and colors for black-and-white planes: value 0 becomes white and any
 * other value black, and a color reads back as 1 only on an exact black match.
 */
package at.draverel.esl.core.labeltype;

import at.draverel.toolkit.image.ColorMapping;

public class BlackWhiteColorMapping implements ColorMapping {
    @Override
    public int[] getColor(int value) {
        return value == 0 ? ColorMapping.WHITE : ColorMapping.BLACK;
    }

    @Override
    public int getValue(int[] color) {
        if (color.length == 1) {
            return color[0] == ColorMapping.BLACK[0] ? 1 : 0;
        }
        // Three or four channels are read as RGB or RGBA; the fourth channel is ignored, so only
        // the first three must equal black.
        if ((color.length == 3) || (color.length == 4)) {
            return (color[0] == ColorMapping.BLACK[0]) &&
                    (color[1] == ColorMapping.BLACK[1]) && (color[2] == ColorMapping.BLACK[2]) ? 1 : 0;
        }

        throw new RuntimeException("No color mapping available");
    }
}

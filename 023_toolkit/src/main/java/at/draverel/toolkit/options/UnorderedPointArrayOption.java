/*
 * Array option of Point values using a point array converter and the three-argument constructor,
 * so no order is passed.
 */
package at.draverel.toolkit.options;

import at.draverel.toolkit.options.converter.PointArrayStringConverter;

import java.awt.Point;

public class UnorderedPointArrayOption extends ArrayOption<Point> {

    public UnorderedPointArrayOption(String key, Point[] defaultValue) throws OptionException {
        super(key, defaultValue, new PointArrayStringConverter());
    }

}

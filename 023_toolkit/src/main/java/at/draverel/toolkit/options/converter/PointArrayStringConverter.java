/*
 * Writes points as space-separated "x,y" pairs and parses that form back. It overrides both
 * methods of the array converter it extends, so the null element converter passed up is never
 * called.
 */
package at.draverel.toolkit.options.converter;

import java.awt.Point;

public class PointArrayStringConverter extends ArrayStringConverter<Point> {

    public PointArrayStringConverter() {
        super(null);
    }

    @Override
    public String convert(final Point[] from) {
        if (from == null) {
            return null;
        }
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < from.length; i++) {
            // Example: points (1,2) and (3,4) give "1,2 3,4".
            builder.append(String.format("%d,%d", from[i].x, from[i].y));
            if (i != from.length - 1) {
                builder.append(" ");
            }
        }
        return builder.toString();
    }

    @Override
    public Point[] reconvert(final String to) throws ConversionException {
        if (to == null) {
            throw new ConversionException("Unable to convert null value");
        }
        // Spaces around commas are removed first, so "1 , 2  3,4" becomes "1,2 3,4" before the
        // split on whitespace.
        final String replaced = to.replaceAll("\\s*,\\s*", ",");
        final String[] splitted = replaced.split("\\s+");
        // Whitespace-only input leaves no tokens here; an empty string leaves one empty token,
        // which then fails the two-part check.
        if (splitted.length == 0) {
            throw new ConversionException(String.format("Unable to parse point from string %s", to));
        }
        final Point[] points = new Point[splitted.length];
        int i = 0;
        while(i < splitted.length) {
            try {
                final String[] stringPoints = splitted[i].split(",");
                // A token such as "1,2,3" or "5" fails here; a number that overflows int raises
                // NumberFormatException, which is wrapped.
                if (stringPoints.length != 2) {
                    throw new ConversionException(String.format("Unable to parse point from string %s", to));
                }
                final int x = Integer.parseInt(stringPoints[0]);
                final int y = Integer.parseInt(stringPoints[1]);
                points[i] = new Point(x, y);
                ++i;
            } catch(final NumberFormatException exc) {
                throw new ConversionException(exc);
            }
        }
        return points;
    }

}

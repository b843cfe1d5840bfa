package at.draverel.toolkit.options.converter;

import java.awt.Dimension;

public class DimensionStringConverter implements Converter<Dimension, String> {

    private static final String DIMENSION_DELIMITER = "x";

    /**
     * This methods converts a dimension parameter (width and height values) to a string. This string looks like: <width>x<height>
     */
    @Override
    public String convert(final Dimension dimensionValue) {
        if (dimensionValue == null) {
            return null;
        } else {
            return dimensionValue.width + DIMENSION_DELIMITER + dimensionValue.height;
        }
    }

    /**
     * This methods converts a string to a dimension.
     * 
     * @param stringValue
     *            Attention: The string has to fit to this format: <width>x<height>
     * @throws ConversionException
     *             Conditions: stringValue is null OR stringValue can't be converted to a dimension
     */
    @Override
    public Dimension reconvert(final String stringValue) throws ConversionException {
        if (stringValue == null) {
            throw new ConversionException("Unable to convert from String to Dimension: stringValue was null");
        }
        // Only a lower-case "x" splits the string. Trailing empty parts are dropped, so "640x"
        // yields one part and is rejected.
        final String[] dimensions = stringValue.split(DIMENSION_DELIMITER);
        if (dimensions != null && dimensions.length == 2) {
            try {
                // Each part is trimmed, so "640 x 480" is accepted.
                final int x = Integer.parseInt(dimensions[0].trim());
                final int y = Integer.parseInt(dimensions[1].trim());
                return new Dimension(x, y);
            } catch (final Exception e) {
                throw new ConversionException("Unable to convert from String to Dimension. Original message: " + e.getMessage(), e.getCause());
            }
        } else {
            throw new ConversionException("Unable to convert from String to Dimension: Error while splitting dimension string");
        }
    }
}

package at.draverel.toolkit.options.converter;

/**
 * Class which converts Double values to Strings and vice versa.
 *
 */
public class DoubleStringConverter implements Converter<Double, String> {

    /**
     * Converts a double value to a string value. Returns the string value.
     * 
     * @param doubleValue
     *            The double value which should be converted to string value.
     */
    @Override
    public String convert(final Double doubleValue) {
        if (doubleValue == null) {
            return null;
        } else {
            return "" + doubleValue;
        }
    }

    /**
     * Converts a string value to a double value. Returns the double value.
     * 
     * @param stringValue
     *            The string value which should be converted to double value.
     * @throws ConversionException
     *             Conditions: stringvalue is null OR stringValue can't be converted to a double value
     */
    @Override
    public Double reconvert(final String stringValue) throws ConversionException {
        if (stringValue == null) {
            throw new ConversionException("Unable convert from String to Double: stringValue was null");
        } else {
            try {
                // Surrounding whitespace is accepted, and so are "NaN" and "Infinity".
                return Double.parseDouble(stringValue);
            } catch (final NumberFormatException e) {
                throw new ConversionException("Unable convert from String to Double. Original message: " + e.getMessage(), e.getCause());
            }
        }
    }
}

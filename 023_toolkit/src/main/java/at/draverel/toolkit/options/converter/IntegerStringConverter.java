package at.draverel.toolkit.options.converter;

/**
 * Class which converts Integer values to Strings and vice versa.
 *
 */
public class IntegerStringConverter implements Converter<Integer, String> {

    /**
     * Converts an int value to a string value. Returns the string value.
     * 
     * @param integerValue
     *            The int value which should be converted to string value.
     */
    @Override
    public String convert(final Integer integerValue) {
        if (integerValue == null) {
            return null;
        } else {
            return "" + integerValue;
        }
    }

    /**
     * Converts a string value to an int value. Returns the int value.
     * 
     * @param stringValue
     *            The string value which should be converted to int value.
     * @throws ConversionException
     *             Conditions: stringvalue is null OR stringValue can't be converted to an int value
     */
    @Override
    public Integer reconvert(final String stringValue) throws ConversionException {
        if (stringValue == null) {
            throw new ConversionException("Unable to convert from String to Integer: stringValue was null");
        } else {
            try {
                // No trimming is done, so " 5" fails. Values beyond the int range, such as
                // "2147483648", also fail.
                return Integer.parseInt(stringValue);
            } catch (final NumberFormatException e) {
                throw new ConversionException("Unable to convert from String to Integer. Original message: " + e.getMessage(), e.getCause());
            }
        }
    }
}

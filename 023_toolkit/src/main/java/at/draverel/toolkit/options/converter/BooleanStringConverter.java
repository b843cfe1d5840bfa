package at.draverel.toolkit.options.converter;

/**
 * Class which converts Booleans to Strings and vice versa.
 *
 */
public class BooleanStringConverter implements Converter<Boolean, String> {

    /**
     * Converts a boolean value to a string value. Returns the string value.
     */
    @Override
    public String convert(final Boolean booleanValue) {
        if (booleanValue == null) {
            return null;
        } else {
            return booleanValue ? "true" : "false";
        }
    }

    /**
     * Converts a string value to a boolean value. Returns the boolean value.
     * 
     * @param stringValue
     *            The string value which should be converted to boolean value.
     * @throws ConversionException
     *             Conditions: stringValue is null OR stringValue can't be converted to a boolean value
     */
    @Override
    public Boolean reconvert(final String stringValue) throws ConversionException {
        if (stringValue == null) {
            throw new ConversionException("Unable to convert from String to Boolean: stringValue was null");
        } else if (stringValue.equalsIgnoreCase("true") || stringValue.equalsIgnoreCase("yes")
                || stringValue.equalsIgnoreCase("on")) {
            return true;
        } else if (stringValue.equalsIgnoreCase("false") || stringValue.equalsIgnoreCase("no")
                || stringValue.equalsIgnoreCase("off")) {
            return false;
        } else {
            throw new ConversionException("Unable to convert from String to Boolean: Invalid value [" + stringValue + "]");
        }
    }
}

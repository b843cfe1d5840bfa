/*
 * Identity converter for strings: both directions return the argument unchanged, null included,
 * and reconvert never actually throws.
 */
package at.draverel.toolkit.options.converter;

public class StringStringConverter implements Converter<String, String> {

    @Override
    public String convert(final String stringValue) {
        if (stringValue == null) {
            return null;
        } else {
            return stringValue;
        }
    }

    @Override
    public String reconvert(final String stringValue) throws ConversionException {
        return stringValue;
    }

}

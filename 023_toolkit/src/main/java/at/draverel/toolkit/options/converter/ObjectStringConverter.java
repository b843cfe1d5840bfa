/*
 * Writes objects via toString; reconvert returns the string itself, so a round trip yields a
 * String, not the original type.
 */
package at.draverel.toolkit.options.converter;

public class ObjectStringConverter implements Converter<Object, String> {

    @Override
    public String convert(final Object value) {
        if (value == null) {
            return null;
        }

        return value.toString();
    }

    @Override
    public Object reconvert(final String value) {
        return value;
    }
}

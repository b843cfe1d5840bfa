/*
 * Maps a Size to its string value and back by passing the string to the Size constructor; a null
 * Size converts to null.
 */
package at.draverel.toolkit.options.converter;

import at.draverel.toolkit.options.Size;

public class SizeStringConverter implements Converter<Size, String> {

    @Override
    public String convert(Size from) {
        return from != null ? from.getStringValue() : null;
    }

    @Override
    public Size reconvert(final String to) throws ConversionException {
        return new Size(to);
    }
}

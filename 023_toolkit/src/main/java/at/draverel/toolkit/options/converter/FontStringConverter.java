package at.draverel.toolkit.options.converter;

import java.awt.Font;

/**
 * Stores the style as its integer value, for example "Dialog;1;12" for bold Dialog at size 12.
 */
public class FontStringConverter implements Converter<Font, String> {

    private static final String DELIMITER = ";";
    private static final int NUM_PARAMS_IN_STRING_REPRESENTATION = 3;

    /**
     * This methods converts a font parameter (font name, font style and font size values) to a string. This string looks like:
     * <font name>;<font style>;<font size>
     */
    @Override
    public String convert(final Font fontValue) {
        if (fontValue == null) {
            return null;
        } else {
            return fontValue.getName() + DELIMITER + fontValue.getStyle() + DELIMITER + fontValue.getSize();
        }
    }

    /**
     * This methods converts a string to a font.
     * 
     * @param stringValue
     *            Attention: The string has to fit to this format: <font name>;<font style>;<font size>
     * @throws ConversionException
     *             Conditions: stringValue is null OR stringValue can't be converted to a font
     */
    @Override
    public Font reconvert(final String stringValue) throws ConversionException {
        if (stringValue == null) {
            throw new ConversionException("Unable to convert from String to Font: stringValue was null");
        }
        // A font name that contains ";" changes the part count and is rejected. A trailing empty
        // size, as in "Dialog;1;", also leaves only two parts.
        final String[] splitValue = stringValue.split(DELIMITER);
        if (splitValue != null && splitValue.length == NUM_PARAMS_IN_STRING_REPRESENTATION) {
            final String fontAsString = splitValue[0];
            try {
                // Style and size must be plain integers. Whitespace around them makes parsing
                // fail.
                final int style = Integer.parseInt(splitValue[1]);
                final int size = Integer.parseInt(splitValue[2]);
                if (fontAsString == null) {
                    throw new ConversionException("Unable to convert from String to Font: fontAsString was null.");
                }
                final Font font = new Font(fontAsString, style, size);
                return font;
            } catch (final NumberFormatException e) {
                throw new ConversionException("Unable to convert from String to Font.", e.getCause());
            }
        } else {
            throw new ConversionException("Unable to convert from String to Font: stringValue can't be interpreted.");
        }
    }
}

package at.draverel.toolkit.options.converter;

import at.draverel.toolkit.log.ESLLogger;

import java.awt.Color;
import java.lang.reflect.Field;

/**
 * Class which converts colors to strings and vice versa.
 *
 */
public class ColorStringConverter implements Converter<Color, String> {

    /**
     * Reflection failures while looking up color constants are only logged. The RGBA form is then
     * used as the fallback.
     */
    static ESLLogger logger = ESLLogger.getLogger(ColorStringConverter.class);

    private static final String DELIMITER = ";";
    private static final int NUM_PARAMS_IN_STRING_REPRESENTATION = 4;
    private static final String TRANSPARENT_COLOR_KEY = "transparent";
    /**
     * Color.equals compares alpha as well, so this value never matches the opaque white constant.
     */
    private static final Color TRANSPARENT_COLOR = new Color(255, 255, 255, 0);

    /**
     * This methods converts a color parameter (R, G, B and Alpha values) to a string. This string looks like:
     * <R>;<G>;<B>;<Alpha>
     * Colors matching a constant of {@link Color} are written by the constant's name, the transparent color as
     * "transparent".
     */
    @Override
    public String convert(final Color colorValue) {
        if (colorValue == null) {
            return null;
        } else {
            if (colorValue.equals(TRANSPARENT_COLOR)) {
                return TRANSPARENT_COLOR_KEY;
            } else {
                // The first public Color constant with equal RGBA wins. Color has both lower- and
                // upper-case names for the same value, so either spelling may be written.
                // Reconvert upper-cases names, so both spellings read back.
                final Field[] fields = Color.class.getFields();
                for (final Field field : fields) {
                    try {
                        final Object fieldValue = field.get(null);
                        if (fieldValue instanceof Color) {
                            final Color color = (Color)fieldValue;
                            if (color.equals(colorValue)) {
                                return field.getName();
                            }
                        }
                    } catch (final IllegalArgumentException exc) {
                        logger.warn("Unable to convert from Color to String: %s", exc.getMessage());
                        logger.logExceptionIfDebugEnabled(exc);
                    } catch (final IllegalAccessException exc) {
                        logger.warn("Unable to convert from Color to String: %s", exc.getMessage());
                        logger.logExceptionIfDebugEnabled(exc);
                    }
                }
            }
            // Used when no constant matches. For example, Color(10, 20, 30, 128) becomes
            // "10;20;30;128".
            return colorValue.getRed()
                    + DELIMITER
                    + colorValue.getGreen()
                    + DELIMITER
                    + colorValue.getBlue()
                    + DELIMITER
                    + colorValue.getAlpha();
        }
    }

    /**
     * This methods converts a string to a color.
     * 
     * @param stringValue
     *            Attention: The string has to fit to this format: <R>;<G>;<B>;<Alpha>, or be "transparent" or the
     *            name of a constant of {@link Color}
     * @throws ConversionException
     *             Conditions: stringValue is null OR stringValue can't be converted to a color
     */
    @Override
    public Color reconvert(final String stringValue) throws ConversionException {
        if (stringValue == null) {
            throw new ConversionException("Unable to convert from String to Color: stringValue was null");
        }
        final String[] splitValue = stringValue.split(DELIMITER);
        // Exactly four ";"-separated parts are read as R, G, B and alpha. Any other count is tried
        // as "transparent" (case ignored) and then as a constant name.
        if (splitValue != null && splitValue.length == NUM_PARAMS_IN_STRING_REPRESENTATION) {
            try {
                final int r = Integer.parseInt(splitValue[0]);
                final int g = Integer.parseInt(splitValue[1]);
                final int b = Integer.parseInt(splitValue[2]);
                final int a = Integer.parseInt(splitValue[3]);
                final Color color = new Color(r, g, b, a);
                return color;
            } catch (final NumberFormatException e) {
                throw new ConversionException("Unable to convert from String to Color.", e.getCause());
            }
        } else if (stringValue.toLowerCase().equals(TRANSPARENT_COLOR_KEY)) {
            return TRANSPARENT_COLOR;
        } else {
            try {
                final Field field = Color.class.getField(stringValue.toUpperCase());
                final Object fieldValue = field.get(null);
                // A public Color field that is not a Color falls through to the final exception
                // below.
                if (fieldValue instanceof Color) {
                    final Color color = (Color)fieldValue;
                    return color;
                }
            } catch (final IllegalArgumentException e) {
                throw new ConversionException("Unable to convert from String to Color.", e.getCause());
            } catch (final IllegalAccessException e) {
                throw new ConversionException("Unable to convert from String to Color.", e.getCause());
            } catch (final SecurityException e) {
                throw new ConversionException("Unable to convert from String to Color.", e.getCause());
            } catch (final NoSuchFieldException e) {
                throw new ConversionException("Unable to convert from String to Color.", e.getCause());
            }
            throw new ConversionException("Unable to convert from String to Color: stringValue can't be interpreted.");
        }
    }
}

/*
 * Converts a Paint to a text form and back. convert tries, in turn, the word "transparent", the
 * name of a public static Color constant equal to the value, and a semicolon-separated list of
 * integers: four "r;g;b;a" for a Color, or twelve "x1;y1;r;g;b;a;x2;y2;r;g;b;a" for a
 * GradientPaint. reconvert checks the same forms in a different order: the part counts first, then
 * the transparent word, then constant names. Either color name that convert yields is read back by
 * reconvert.
 */
package at.draverel.toolkit.options.converter;

import at.draverel.toolkit.log.ESLLogger;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.lang.reflect.Field;
import java.util.Locale;

public class ColorStringConverter implements Converter<Paint, String> {

    static ESLLogger logger = ESLLogger.getLogger(ColorStringConverter.class);

    private static final String DELIMITER = ";";
    /**
     * Number of semicolon-separated parts that marks a plain color, and below it a two-color
     * gradient.
     */
    private static final int NUM_PARAMS_IN_STRING_REPRESENTATION = 4;
    private static final int GRADIENT_NUM_PARAMS_IN_STRING_REPRESENTATION = 12;

    private static final String TRANSPARENT_COLOR_KEY = "transparent";
    /**
     * Color.equals compares the packed RGBA value, so only white with alpha 0 maps to
     * "transparent"; black with alpha 0 is written as "0;0;0;0".
     */
    private static final Color TRANSPARENT_COLOR = new Color(255, 255, 255, 0);

    @Override
    public String convert(Paint colorValue) {
        if (colorValue == null) {
            return null;
        }

        if (colorValue.equals(TRANSPARENT_COLOR)) {
            return TRANSPARENT_COLOR_KEY;
        }

        // Color has both lower- and upper-case constants with equal values, such as red and RED,
        // so the name returned depends on the order getFields yields.
        Field[] colorFields = Color.class.getFields();

        for (Field colorField : colorFields) {
            Object colorObject;
            try {
                // get(null) reads the static constant; fields that do not hold a Color are passed
                // over by the instanceof check.
                colorObject = colorField.get(null);
                if (colorObject instanceof Color) {
                    Color color = (Color) colorObject;
                    if (color.equals(colorValue)) {
                        return colorField.getName();
                    }
                }
            } catch (IllegalArgumentException exc) {
                // A failure on one field is only logged, and the loop moves on to the next field.
                logger.warn("Unable to convert from Color to String: %s", exc.getMessage());
                logger.logExceptionIfDebugEnabled(exc);
            } catch (IllegalAccessException exc) {
                logger.warn("Unable to convert from Color to String: %s", exc.getMessage());
                logger.logExceptionIfDebugEnabled(exc);
            }
        }

        // A color that matches no constant, such as new Color(10, 20, 30, 40), becomes
        // "10;20;30;40".
        if (colorValue instanceof Color) {
            Color color = (Color) colorValue;
            //noinspection UnnecessaryLocalVariable
            String colorString = colorToString(color);
            return colorString;
        } else if (colorValue instanceof GradientPaint) {
            GradientPaint gradient = (GradientPaint) colorValue;
            // Point coordinates are cut to int, so (12.7, 3.2) is written as "12;3". A red-to-blue
            // gradient from (0,0) to (100,50) gives "0;0;255;0;0;255;100;50;0;0;255;255". The
            // cyclic flag is not written.
            return String.format("%d%s%d%s%s%s%d%s%d%s%s", (int) gradient.getPoint1().getX(), DELIMITER, (int) gradient.getPoint1().getY(), DELIMITER, colorToString(gradient.getColor1()), DELIMITER, (int) gradient.getPoint2().getX(), DELIMITER, (int) gradient.getPoint2().getY(), DELIMITER, colorToString(gradient.getColor2()));
        }

        // A Paint that is neither a Color nor a GradientPaint has no text form.
        return null;
    }

    private String colorToString(Color color) {
        // Alpha is always written, so every color takes exactly four parts.
        return color.getRed() + DELIMITER + color.getGreen() + DELIMITER + color.getBlue() + DELIMITER + color.getAlpha();
    }

    @Override
    public Paint reconvert(String stringValue) throws ConversionException {
        if (stringValue == null) {
            throw new ConversionException("Unable to convert from String to Color: stringValue was null");
        }

        // String.split drops trailing empty strings, so "1;2;3;4;" still splits into four parts.
        String[] splitValue = stringValue.split(DELIMITER);

        if (splitValue != null && splitValue.length == NUM_PARAMS_IN_STRING_REPRESENTATION) {
            try {
                // Parts are parsed without trimming, so "1; 2;3;4" ends in ConversionException.
                int r = Integer.parseInt(splitValue[0]);
                int g = Integer.parseInt(splitValue[1]);
                int b = Integer.parseInt(splitValue[2]);
                int a = Integer.parseInt(splitValue[3]);

                //noinspection UnnecessaryLocalVariable
                Color color = new Color(r, g, b, a);
                return color;
            } catch (NumberFormatException e) {
                throw new ConversionException("Unable to convert from String to Color.", e.getCause());
            }
        } else if (splitValue != null && splitValue.length == GRADIENT_NUM_PARAMS_IN_STRING_REPRESENTATION) {
            try {
                int x1 = Integer.parseInt(splitValue[0]);
                int y1 = Integer.parseInt(splitValue[1]);
                int r1 = Integer.parseInt(splitValue[2]);
                int g1 = Integer.parseInt(splitValue[3]);
                int b1 = Integer.parseInt(splitValue[4]);
                int a1 = Integer.parseInt(splitValue[5]);
                int x2 = Integer.parseInt(splitValue[6]);
                int y2 = Integer.parseInt(splitValue[7]);
                int r2 = Integer.parseInt(splitValue[8]);
                int g2 = Integer.parseInt(splitValue[9]);
                int b2 = Integer.parseInt(splitValue[10]);
                int a2 = Integer.parseInt(splitValue[11]);

                Color color1 = new Color(r1, g1, b1, a1);
                Color color2 = new Color(r2, g2, b2, a2);
                // This constructor builds an acyclic gradient, whatever the cyclic flag of the
                // converted paint was.
                return new GradientPaint(x1, y1, color1, x2, y2, color2);
            } catch (NumberFormatException e) {
                throw new ConversionException("Unable to convert from String to Color.", e.getCause());
            }
        }

        // Compared in lower case, so "Transparent" also matches. It is only reached when the part
        // count fits neither numeric form.
        if (stringValue.toLowerCase().equals(TRANSPARENT_COLOR_KEY)) {
            return TRANSPARENT_COLOR;
        }

        Field colorField = null;
        try {
            // The name is looked up as given, then in upper case, so "lightGray" resolves and
            // "red", "Red" and "RED" all resolve to Color.RED.
            try {
                colorField = Color.class.getField(stringValue);
            } catch (NoSuchFieldException e) {
                colorField = Color.class.getField(stringValue.toUpperCase(Locale.ROOT));
            }

            // Any public field name resolves here. A field that does not hold a Color falls
            // through to the final exception.
            Object colorObject = colorField.get(null);
            if (colorObject instanceof Color) {
                Color color = (Color) colorObject;
                return color;
            }
        } catch (IllegalArgumentException e) {
            throw new ConversionException("Unable to convert from String to Color.", e.getCause());
        } catch (IllegalAccessException e) {
            throw new ConversionException("Unable to convert from String to Color.", e.getCause());
        } catch (SecurityException e) {
            throw new ConversionException("Unable to convert from String to Color.", e.getCause());
        } catch (NoSuchFieldException e) {
            throw new ConversionException("Unable to convert from String to Color.", e.getCause());
        }
        throw new ConversionException("Unable to convert from String to Color: stringValue can't be interpreted.");
    }
}

package at.draverel.toolkit.math;

/****************************************************************************
 * Utility class for conversion related tasks.
 *****************************************************************************/

public class Conversion
{
    /**
     * Factor for conversions from inches to millimeters and vice versa.
     */
    public static final double INCH_TO_MM_FACTOR = 25.4;

    private Conversion()
    {
        // only static methods
    }

    /**
     * Converts values in inches to values in millimeters using the factor defined by {@link #INCH_TO_MM_FACTOR}.
     *
     * @param inches Inch value to be converted
     * @return Millimeter value
     */
    public static double inchToMM(double inches)
    {
        return inches * INCH_TO_MM_FACTOR;
    }

    /**
     * Converts values in millimeters to values in inches using the factor defined by {@link #INCH_TO_MM_FACTOR}.
     *
     * @param mm Millimeter value to be converted
     * @return Inch value
     */
    public static double mmToInch(double mm)
    {
        return mm / INCH_TO_MM_FACTOR;
    }

    /**
     * Gets size in millimeters that is equal to @pixels on a display with @dpi density.
     *
     * @param dpi DPI value of the display
     * @param pixels Pixel count to be converted to millimeters
     * @return Size in millimeters
     */
    public static double getDisplaySizeInMM(int dpi, double pixels)
    {
        return inchToMM(pixels / dpi);
    }

    /**
     * Gets size in millimeters that is equal to @pixels on a display with @dpi density.
     *
     * @param dpi DPI value of the display
     * @param pixels Pixel count to be converted to millimeters
     * @return Size in millimeters
     */
    public static double getDisplaySizeInMM(int dpi, int pixels)
    {
        return getDisplaySizeInMM(dpi, (double)pixels);
    }

    /**
     * Gets pixel count on a display with @dpi density for a size equal to @distance in millimeter.
     *
     * @param dpi Display density
     * @param distance Distance in millimeter
     * @return Pixel count equal to @distance using a display with pixel density of @dpi
     */
    public static double getPixelCountForDistanceInMM(int dpi, double distance)
    {
        return (double)dpi / INCH_TO_MM_FACTOR * distance;
    }

}

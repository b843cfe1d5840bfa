package at.draverel.toolkit.math;

public class MathUtils
{
    private static final double DOUBLE_EQUALITY_TOLERANCE = 0.0000001;

    /**
     * Limits a value to a range defined by minValue and maxValue.
     *
     * @param value Value to be limited
     * @param minValue Lowest value limit
     * @param maxValue Highest value limit
     * @return Limit value
     */
    public static double limitTo(double value, double minValue, double maxValue)
    {
        return Math.min(maxValue, Math.max(minValue, value));
    }

    /**
     * Normalizes a value from a range determined by minValue and maxValue to
     * a range from 0 to 1. For example, for minValue = 10 and maxValue = 50,
     * normalize(20,10,50) = 0.25
     */
    public static double normalize(double value, double minValue, double maxValue)
    {
        return (value - minValue) / (maxValue - minValue);
    }

    /**
     * Limits a value to a range defined by minValue and maxValue
     * and normalizes it to a range from 0 to 1.
     *
     * @param value Value to be limited and normalized
     * @param minValue Lowest value limit
     * @param maxValue Highest value limit
     * @return Limited and normalized value
     */
    public static double limitAndNormalize(double value, double minValue, double maxValue)
    {
        double limited = limitTo(value, minValue, maxValue);
        return normalize(limited, minValue, maxValue);
    }

    /**
     * Compares two doubles with tolerance defined by {@link #DOUBLE_EQUALITY_TOLERANCE}.
     *
     * @param d1 First double to be compared
     * @param d2 Second double to be compared
     * @return <code>true</code> if both doubles are equal or almost equal
     */
    public static boolean equalsWithTolerance(double d1, double d2)
    {
        return Math.abs(d1 - d2) <= DOUBLE_EQUALITY_TOLERANCE;
    }

    /**
     * Compares two doubles with tolerance defined by {@link #DOUBLE_EQUALITY_TOLERANCE}.
     *
     * @param d1 First double to be compared
     * @param d2 Second double to be compared
     * @return <code>true</code> if first value is strictly smaller than second value or
     * both doubles are equal or almost equal
     */
    public static boolean lessOrEqualsWithTolerance(double d1, double d2)
    {
        return equalsWithTolerance(d1, d2) || d1 < d2;
    }

    /**
     * Checks whether the given double value is almost equal to an integer value within
     * the given tolerance {@link #DOUBLE_EQUALITY_TOLERANCE}.
     *
     * @param d Double to be compared to an integer
     * @return <code>true</code> if the double value is equal or almost equal to an integer
     */
    public static boolean isIntegerWithTolerance(double d)
    {
        return equalsWithTolerance(d, Math.round(d));
    }

}

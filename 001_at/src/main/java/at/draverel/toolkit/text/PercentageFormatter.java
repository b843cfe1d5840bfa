package at.draverel.toolkit.text;

/**
 * Formats a share of a total as a whole-number percentage text, for example 1 of 3 as "33".
 */
public final class PercentageFormatter {

    private PercentageFormatter() {
    }

    /**
     * Rounds half up; a total of 0 gives "0".
     */
    public static String format(long value, long total) {
        if (total == 0)
            return "0";
        return Long.toString(Math.round(value * 100.0 / total));
    }
}

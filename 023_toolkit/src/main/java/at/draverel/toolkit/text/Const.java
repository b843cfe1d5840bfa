/*
 * Shared constants for word splitting and layout: the word delimiter as code, char and string,
 * plus dash and non-breaking delimiters, a rounding factor and a margin.
 */
package at.draverel.toolkit.text;

public class Const {

    public static final int DELIMITER_CHAR_CODE = 32;
    public static final char DELIMITER_CHAR = (char) DELIMITER_CHAR_CODE;
    public static final int DASH_DELIMITER_CHAR_CODE = 45;
    public static final char DASH_DELIMITER_CHAR = (char) DASH_DELIMITER_CHAR_CODE;
    public static final String DELIMITER = String.valueOf(DELIMITER_CHAR);
    public static final int NON_BREAKING_DELIMITER_CHAR_CODE = 160;
    public static final String NON_BREAKING_DELIMITER = String.valueOf((char) NON_BREAKING_DELIMITER_CHAR_CODE);

    public static final float ASCENT_ROUNDING_FACTOR = 0.2f;

    /**
     * Read once at class load, and it may be one or two chars depending on the platform.
     */
    public static final String NEWLINE = System.getProperty("line.separator");

    public static final int MARGIN = 1;

}

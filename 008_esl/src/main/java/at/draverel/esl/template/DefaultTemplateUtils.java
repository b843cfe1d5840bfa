/*
 * Supplies the string functions that templates can call. Each public method takes and returns
 * strings, and the annotations carry the description shown for the function and its parameters.
 * Most methods delegate to Apache Commons Lang, Joda-Time or String.format. Numeric arguments
 * arrive as text and are parsed inside each method. formatDate, formatNumber and format return an
 * exception's message as their result; the other methods let parse failures propagate. The static
 * replacementMap is shared by the two umlaut methods, which use it in opposite directions.
 */
package at.draverel.esl.template;

import at.draverel.toolkit.text.Const;
import at.draverel.toolkit.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DefaultTemplateUtils implements TemplateUtils {

    /**
     * Public, static and mutable, so a change made anywhere affects both umlaut methods. Keys are
     * two-letter spellings and values the umlauts. Only lower-case and initial-capital forms are
     * present, so "UE" is never mapped.
     */
    public static final Map<String, String> replacementMap = new HashMap<>();

    static {
        replacementMap.put("ae", "ä");
        replacementMap.put("oe", "ö");
        replacementMap.put("ue", "ü");
        replacementMap.put("Ae", "Ä");
        replacementMap.put("Oe", "Ö");
        replacementMap.put("Ue", "Ü");
    }

    @UtilsDescription(description = "Returns the given string with each character converted to upper case.")
    public String toUpperCase(@UtilsParameter(description = "The string to convert to upper case") String text) {
        return StringUtils.upperCase(text);
    }

    @UtilsDescription(description = "Returns the given string with each character converted to lower case.")
    public String toLowerCase(@UtilsParameter(description = "The string to convert to lower case") String text) {
        return StringUtils.lowerCase(text);
    }

    @UtilsDescription(description = "Capitalizes a String changing the first letter to title case, no other letters are changed.")
    public String capitalize(@UtilsParameter(description = "The string to convert to capitalize") String text) {
        return StringUtils.capitalize(text);
    }

    @UtilsDescription(description = "Uncapitalizes a String changing the first letter to lower case, no other letters are changed.")
    public String uncapitalize(@UtilsParameter(description = "The string to convert to uncapitalize") String text) {
        return StringUtils.uncapitalize(text);
    }

    @UtilsDescription(description = "Extracts the initial letters from each word in the String.")
    public String initials(@UtilsParameter(description = "The string to convert") String text) {
        return WordUtils.initials(text);
    }

    @UtilsDescription(description = "Capitalizes a all words for the given input")
    public String capitalizeWords(@UtilsParameter(description = "The string to convert to capitalize") String text) {
        return WordUtils.capitalize(text);
    }

    @UtilsDescription(description = "Swaps the case of all words for the given input")
    public String swapCase(@UtilsParameter(description = "The string to swap the case") String text) {
        return WordUtils.swapCase(text);
    }

    @UtilsDescription(description = "Removes leading zeros")
    public String stripLeadingZeros(@UtilsParameter(description = "The string to remove zeros from") String text) {
        // Only '0' characters are stripped, so "000" becomes an empty string and "0070" becomes
        // "70".
        return StringUtils.stripStart(text, "0");
    }

    @UtilsDescription(description = "Deletes all whitespaces from a String.")
    public String deleteWhitespace(@UtilsParameter(description = "The string to delete whitespaces from.") String text) {
        return StringUtils.deleteWhitespace(text);
    }

    @UtilsDescription(description = "Converts a String to lower case.")
    public String lowerCase(@UtilsParameter(description = "The String to lower case") String text) {
        return StringUtils.lowerCase(text);
    }

    @UtilsDescription(description = "Removes leading and trailing whitespace")
    public String trim(@UtilsParameter(description = "The String to trim") String text) {
        return StringUtils.trim(text);
    }

    @UtilsDescription(description = "Replaces all occurrences of a String within another String.")
    public String replace(@UtilsParameter(description = "Text to search and replace in") String text,
                          @UtilsParameter(description = "The string to search for") String searchString,
                          @UtilsParameter(description = "The String to replace it with") String replacement) {
        return StringUtils.replace(text, searchString, replacement);
    }

    @UtilsDescription(description = "Checks if String contains a search String.")
    public String contains(@UtilsParameter(description = "Text to check") String text,
                           @UtilsParameter(description = "Text to find") String searchStr) {
        // Returns the literal text "true" or "false"; StringUtils.contains gives false when either
        // argument is null.
        return String.valueOf(StringUtils.contains(text, searchStr));
    }

    @UtilsDescription(description = "Abbreviates a String using ellipses. This will turn \"Now is the time for all good men\" into \"Now is the time for...\".")
    public String abbreviate(@UtilsParameter(description = "Text to abbreviate") String text,
                             @UtilsParameter(description = "Maximum length of result String (minimum 4)") String maxWidth) {
        // Non-numeric maxWidth throws NumberFormatException from Integer.valueOf, and
        // StringUtils.abbreviate rejects widths below 4.
        return StringUtils.abbreviate(text, Integer.valueOf(maxWidth));
    }

    @UtilsDescription(description = "Splits the provided text.")
    public String split(@UtilsParameter(description = "The text to split.") String text,
                        @UtilsParameter(description = "The characters used as the delimiters") String delimiter,
                        @UtilsParameter(description = "The index of the splitted array to return") String index) {
        // Each character of delimiter acts as a separator and empty tokens are dropped, e.g.
        // "a,,b" split on "," gives ["a","b"]. A null delimiter splits on whitespace.
        String[] splitted = StringUtils.split(text, delimiter);
        int splitIndex = Integer.valueOf(index);
        // An index at or past the token count returns an empty string, e.g. index 2 on "a b".
        if (splitIndex < splitted.length) {
            return splitted[splitIndex];
        }
        return "";
    }

    @UtilsDescription(description = "Returns the current date in the given format.")
    public String getCurrentDate(@UtilsParameter(description = "The format description to format the date") String format) {
        // Prints the current time in the default time zone using a Joda pattern; an invalid
        // pattern throws IllegalArgumentException.
        return DateTimeFormat.forPattern(format).print(DateTime.now());
    }

    @UtilsDescription(description = "Returns a non-breaking whitespace character in order to control auto wrapping. (char code: 160)")
    public String getNonBreakingSpace() {
        return Const.NON_BREAKING_DELIMITER;
    }

    @UtilsDescription(description = "Returns the current operating system. (WINDOWS|LINUX|MAC|OTHER)")
    public String getOperatingSystem() {
        // Matches substrings of the lower-cased os.name in this order, e.g. "Mac OS X" contains
        // "mac" and yields "MAC".
        String osProperty = System.getProperty("os.name").toLowerCase();
        if (osProperty.indexOf("windows") > -1) {
            return "WINDOWS";
        } else if (osProperty.indexOf("linux") > -1) {
            return "LINUX";
        } else if (osProperty.indexOf("mac") > -1) {
            return "MAC";
        } else {
            return "OTHER";
        }
    }

    @UtilsDescription(description = "Returns whether the given font is available on the current system or not. (true|false)")
    public String isFontAvailable(@UtilsParameter(description = "The font name as string") String font) {
        return BooleanUtils.toString(TextUtils.isFontAvailable(font), "true", "false");
    }

    @UtilsDescription(description = "Returns the absolute path to the current working directory")
    public String getCurrentWorkingDirectory() {
        return System.getProperty("user.dir");
    }

    @UtilsDescription(description = "Replaces all umlauts in the given string (ä->ae, ö->oe, ü->ue)")
    public String replaceUmlauts(@UtilsParameter(description = "Text to search and replace in") String text) {
        // Every umlaut value maps back to a distinct key, so the unspecified HashMap order does
        // not change the result, e.g. "Müller" becomes "Mueller".
        for (Map.Entry<String, String> entry : replacementMap.entrySet()) {
            text = StringUtils.replace(text, entry.getValue(), entry.getKey());
        }
        return text;
    }

    @UtilsDescription(description = "Replaces the umlaut-replacments with umlauts (ae->ä, oe->ö, ue->ü)")
    public String insertUmlauts(@UtilsParameter(description = "Text to search and replace in") String text) {
        // No key's end can begin another key, so the order does not matter here either. Every
        // matching sequence is replaced, including ones that are not umlaut spellings, e.g. "Blue"
        // becomes "Blü".
        for (Map.Entry<String, String> entry : replacementMap.entrySet()) {
            text = StringUtils.replace(text, entry.getKey(), entry.getValue());
        }
        return text;
    }

    @UtilsDescription(description = "Parses the given date string using the given input format and outputs a date string corresponding to the output format.\n" +
            "y: year, D: day of year, M: month of year, d: day of month, H: hour of day, m: minute of hour, s: second of minute, z: time zone, E: day of week, w: week of weekyear ")
    public String formatDate(@UtilsParameter(description = "The date string to format") String dateString,
                             @UtilsParameter(description = "The format for parsing the input date string") String inputFormat,
                             @UtilsParameter(description = "The format for the output date string") String outputFormat) {
        try {
            DateTimeFormatter inputFormatter = DateTimeFormat.forPattern(inputFormat);
            DateTimeFormatter outputFormatter = DateTimeFormat.forPattern(outputFormat);
            // Parses with the input pattern and prints with the output pattern, so "dd.MM.yyyy" in
            // and "yyyy-MM-dd" out reorders the same fields.
            return outputFormatter.print(inputFormatter.parseDateTime(dateString));
        } catch (Exception exc) {
            // A bad pattern or unparsable input yields the exception message as the result text
            // instead of an exception.
            return exc.getMessage();
        }
    }

    @UtilsDescription(description = "Formats the given number with the specified format. The formatting uses the Java implementation of the String.format() method. For more information see: http://docs.oracle.com/javase/tutorial/java/data/numberformat.html")
    public String formatNumber(@UtilsParameter(description = "The number to format") String numberString,
                               @UtilsParameter(description = "The format string") String formatString) {
        try {
            // The number is parsed as a double and truncated toward zero, so "12.9" with "%05d"
            // gives "00012". Only integer conversions accept the Integer argument; any other
            // conversion ends in the catch below.
            return String.format(formatString, Double.valueOf(numberString).intValue());
        } catch (Exception exc) {
            return exc.getMessage();
        }
    }

    @UtilsDescription(description = "Formats the given string with the specified format. The formatting uses the Java implementation of the String.format() method")
    public String format(@UtilsParameter(description = "The string to format") String string,
                               @UtilsParameter(description = "The format string") String formatString) {
        try {
            // The text is the only argument, e.g. "[%s]" with "x" gives "[x]".
            return String.format(formatString, string);
        } catch (Exception exc) {
            return exc.getMessage();
        }
    }

    @UtilsDescription(description = "Calculates the checksum for the given input number")
    public String calculateChecksum(@UtilsParameter(description = "The number to calculate the checksum for") String input,
                                    @UtilsParameter(description = "Multiplier for all even numbers (usually 1)") String evenMultiplier,
                                    @UtilsParameter(description = "Multiplier for all odd numbers (e.g. 3)") String oddMultiplier,
                                    @UtilsParameter(description = "The modular to calculate the checksum (e.g. 10 for EANs)") String modular) {
        // sumOdd collects the digits at zero-based even indices, which are the first, third and
        // later odd positions counted from the left; sumEven collects the rest.
        int sumOdd = 0;
        int sumEven = 0;
        int modularInteger = Integer.valueOf(modular);
        int evenMultiplierInteger = Integer.valueOf(evenMultiplier);
        int oddMultiplierInteger = Integer.valueOf(oddMultiplier);
        for (int index = 0;index < input.length();index++) {
            // Character.digit yields -1 for a character that is not a digit, and that value is
            // added to the sum unchanged.
            int digit = Character.digit(input.charAt(index), 10);
            if (index % 2 == 0) {
                sumOdd += digit;
            } else {
                sumEven += digit;
            }
        }
        // For example, "123" with even multiplier 1, odd multiplier 3 and modulus 10 gives sumOdd
        // 4 and sumEven 2. That is 2*1 + 4*3 = 14, 14 % 10 = 4, and (10 - 4) % 10 = 6. The outer
        // modulo turns a remainder of 0 into 0 instead of the modulus.
        return String.valueOf((modularInteger - (((sumEven * evenMultiplierInteger) + (sumOdd * oddMultiplierInteger)) % modularInteger)) % modularInteger);
    }

    @UtilsDescription(description = "Calculates the base price for the given price, compare size and actual size. The result is rounded half up with '.' as decimal separator")
    public String calculateBasePrice(@UtilsParameter(description = "The actual price") String price,
                             @UtilsParameter(description = "The actual size for the given price") String size,
                             @UtilsParameter(description = "The size the result should be calculated for") String compareSize) {
        double dPrice = Double.valueOf(price);
        double dCompareSize = Double.valueOf(compareSize);
        double dSize = Double.valueOf(size);
        // Non-positive sizes return an empty string instead of dividing; unparsable numbers throw
        // NumberFormatException from Double.valueOf.
        if (dSize > 0 && dCompareSize > 0) {
            // Scales the price to the compare size, e.g. 2.49 for 500 at compare size 1000 gives
            // 4.98, printed as "4.98".
            double basePrice = dPrice / dSize * dCompareSize;
            return priceToString(basePrice);
        }
        return "";
    }

    private static String priceToString(double basePrice) {
        // BigDecimal.valueOf uses the double's decimal string form, so HALF_UP rounding applies to
        // it, e.g. 0.6633… becomes 0.66.
        BigDecimal bigDecimal = BigDecimal.valueOf(basePrice);
        // Rounding happens here, to two decimal places, before any formatting.
        bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
        DecimalFormat format = new DecimalFormat();
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // The decimal separator is fixed; the grouping separator still follows the default
        // locale, e.g. "1,234.50", except that ',' replaces a grouping '.'.
        symbols.setDecimalSeparator('.');
        if (symbols.getGroupingSeparator() == '.') {
            symbols.setGroupingSeparator(',');
        }
        format.setDecimalFormatSymbols(symbols);
        // Exactly two fraction digits are always printed, e.g. 5 becomes "5.00".
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        format.setDecimalSeparatorAlwaysShown(true);
        // The value is already at two decimals, so DecimalFormat's own rounding mode has nothing
        // left to round.
        return format.format(bigDecimal.doubleValue());
    }


}

/*
 * Static text helpers: summing word widths over an index range, testing font availability,
 * classifying space characters, and shifting text into an offset character range when a font
 * cannot display it.
 */
package at.draverel.toolkit.text;

import at.draverel.toolkit.options.OptionException;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TextUtils {

    /**
     * Added to every char by updateUnicodeRange when trying the shifted form.
     */
    private static final int CUSTOM_UNICODE_OFFSET = 0xF000;

    /**
     * Sums word widths from startIndex to endIndex inclusive. The index checks come before the
     * empty check, so for an empty list any endIndex of zero or more throws.
     */
    public static int getContentWidth(List<Word> words, Graphics2D graphics, int startIndex, int endIndex)
            throws IndexOutOfBoundsException, OptionException {

        if (startIndex > endIndex) {
            throw new IndexOutOfBoundsException("Start index can't be greater than end index");
        }

        if (endIndex >= words.size()) {
            throw new IndexOutOfBoundsException("End index can't be greater than size of list");
        }

        if (words.isEmpty()) {
            return 0;
        }

        int width = 0;
        for (int i = startIndex; i <= endIndex; i++) {
            Word word = words.get(i);
            width += word.getWidth(graphics);
        }

        return width;
    }

    public static boolean isFontAvailable(String fontFamily) {
        // Queries the local graphics environment on every call and needs an exact family name
        // match.
        List<String> availableFontFamilyNames = Arrays.asList(
                GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());

        return availableFontFamilyNames.contains(fontFamily);
    }

    /**
     * Returns 0 for an empty list, otherwise the width of every word.
     */
    public static int getContentWidth(List<Word> words, Graphics2D graphics)
            throws IndexOutOfBoundsException, OptionException {

        if (words.size() < 1) {
            return 0;
        }

        return getContentWidth(words, graphics, 0, words.size() - 1);
    }

    /**
     * True only when the first char is a plain space (0x20); null or empty text gives false.
     */
    public static boolean isBreakingDelimiter(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }

        char[] chars = text.toCharArray();
        return (chars[0] == 0x20);
    }

    /**
     * Text made entirely of non-breaking spaces counts as whitespace. Otherwise
     * StringUtils.isWhitespace decides, and it does not count 0x00a0, so a space followed by a
     * non-breaking space gives false. Text must not be null, and empty text gives false.
     */
    public static boolean isWhitespace(String text) {

        if (text.length() > 0) {
            boolean nonBreakingWhitespaces = true;
            char[] delimiters = text.toCharArray();
            for (char delimiter : delimiters) {
                if (delimiter != 0x00a0) {
                    nonBreakingWhitespaces = false;
                }
            }
            return nonBreakingWhitespaces ? true : StringUtils.isWhitespace(text);
        } else {
            return false;
        }
    }


    /**
     * If the font cannot display the whole text, every char is shifted by the offset, so 0x41
     * becomes 0xF041. The shifted text is returned only if the font can display all of it;
     * otherwise the original text is returned.
     */
    public static String updateUnicodeRange(String text, Font font) {
        if (font.canDisplayUpTo(text) != -1) {
            char[] newChars = new char[text.length()];
            for (int i = 0; i < text.length(); i++) {
                newChars[i] = (char) (text.toCharArray()[i] + CUSTOM_UNICODE_OFFSET);
            }

            String updatedText = new String(newChars);
            if (font.canDisplayUpTo(updatedText) == -1) {
                return updatedText;
            }
        }

        return text;
    }

}

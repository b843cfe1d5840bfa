/*
 * Holds an article identifier as an immutable string value, built from text, comma lists, numbers
 * or an EAN code and convertible back to a long or a Gtin. Equality and hashing use only the
 * stored string, and the empty string is the invalid state also held by INVALID.
 */
package at.draverel.esl.type;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ArticleNumber {
    /**
     * Equal to any other instance with empty text, such as one parsed from a blank list token, so
     * isValid reports false for both.
     */
    public static final ArticleNumber INVALID = new ArticleNumber("");

    private final String articleNumber;

    /**
     * Leading and trailing whitespace is dropped, so " 123 " and "123" are equal; a null argument
     * throws NullPointerException at trim.
     */
    public static ArticleNumber fromString(String articleNumber) {
        return new ArticleNumber(articleNumber.trim());
    }

    public static Collection<ArticleNumber> fromMultiString(String articleNumbers) {
        if (Strings.isNullOrEmpty(articleNumbers))
            return Collections.emptyList();

        // The split drops empty tokens between adjacent commas, but whitespace-only tokens survive
        // and trim to invalid entries: "A, B,,C" gives A, B, C, while " ,A" gives an empty number
        // and A.
        String[] articleNumberStrings = StringUtils.split(articleNumbers, ",");
        List<ArticleNumber> articleNumbersList = new ArrayList<>(articleNumberStrings.length);
        for (String articleNumber : articleNumberStrings) {
            articleNumbersList.add(new ArticleNumber(articleNumber.trim()));
        }
        return articleNumbersList;
    }

    public static ArticleNumber fromLong(long articleNumber) {
        return new ArticleNumber(Long.toString(articleNumber));
    }

    public static ArticleNumber fromEan(EANCode ean) {
        return new ArticleNumber(ean.getArticleNumber());
    }

    private ArticleNumber(String articleNumber) {
        this.articleNumber = articleNumber;
    }

    @Override
    public String toString() {
        return articleNumber;
    }

    /**
     * The whole string must parse as a long, so an invalid number or a prefixed one such as
     * "EAN4001" throws NumberFormatException.
     */
    public long toLong() throws NumberFormatException {
        return Long.parseLong(articleNumber);
    }

    @Override
    public int hashCode() {
        return articleNumber.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null) {
            return false;
        }

        if (getClass() != other.getClass()) {
            return false;
        }

        ArticleNumber articleNumber = (ArticleNumber) other;
        return this.articleNumber.equals(articleNumber.articleNumber);
    }

    public boolean isValid() {
        return !articleNumber.isEmpty();
    }

    public boolean isGtin() {
        String upperCase = articleNumber.toUpperCase();
        return upperCase.startsWith("EAN") || upperCase.startsWith("UPC") || upperCase.startsWith("GTIN");
    }

    /**
     * Prefixes are matched case-insensitively on the upper-cased copy but cut from the original
     * text, so "ean4001234567890" yields Gtin text "4001234567890"; text without a prefix throws,
     * which is why isGtin acts as the guard.
     */
    public Gtin toGtin() throws IllegalStateException {
        String upperCase = articleNumber.toUpperCase();
        if (upperCase.startsWith("EAN")) {
            return Gtin.fromString(articleNumber.substring(3, articleNumber.length()));
        } else if (upperCase.startsWith("UPC")) {
            return Gtin.fromString(articleNumber.substring(3, articleNumber.length()));
        } else if (upperCase.startsWith("GTIN")) {
            return Gtin.fromString(articleNumber.substring(4, articleNumber.length()));
        } else {
            throw new IllegalStateException();
        }
    }
}

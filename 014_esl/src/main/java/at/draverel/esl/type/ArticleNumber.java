package at.draverel.esl.type;

/**
 * An article number should be not greater than long.
 * The ESL program was originally developed with the assumption
 * that the articleNumber is at maximum an EAN-13 code (13 digits, no checksum, long enough).
 * But it works also with other article numbers.
 * Special format checks for EAN-13 or check-sum tests are not supported.
 */
public class ArticleNumber {

	/**
	 * Built directly with an empty string, so isValid() returns false for it.
	 */
	public static final ArticleNumber INVALID = new ArticleNumber("");

	//a string is used so that article numbers which are not plain numbers
	//(e.g. GTIN-14 or prefixed codes) can be stored as well
	private final String articleNumber;

	private ArticleNumber(String articleNumber) {
		this.articleNumber = articleNumber;
	}

	@Override
	public String toString() {
		return articleNumber;
	}

	/**
	 * We don't check the range.
	 * This method will return 0, or a value between Long.MIN_VALUE (-9223372036854775808) and
	 * Long.MAX_VALUE (9223372036854775807).
	 */
	public long toLong() throws NumberFormatException {
		// Prefixed values such as "EAN4006381333931" throw NumberFormatException. Use toGtin() for
		// those.
		return Long.parseLong(articleNumber);
	}

	@Override
	public int hashCode() {
		return articleNumber.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		// Equality is case sensitive, while isGtin() ignores case: "EAN1" and "ean1" are different
		// article numbers.
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}
		final ArticleNumber articleNumber = (ArticleNumber) other;
		return this.articleNumber.equals(articleNumber.articleNumber);
	}

	/**
	 * @return true if it is a valid article number or false if the article number was empty.
	 */
	public boolean isValid() {
		return !articleNumber.isEmpty();
	}

	/**
	 * Returns true if the article number starts with EAN, UPC or GTIN
	 * 
	 * @return true if the article number starts with EAN, UPC or GTIN
	 */
	public boolean isGtin() {
		// The prefix test ignores case, so "ean…", "Upc…" and "gtin…" all count.
		String articleNumberUpper = articleNumber.toUpperCase();
		return articleNumberUpper.startsWith("EAN") ||
				articleNumberUpper.startsWith("UPC") ||
				articleNumberUpper.startsWith("GTIN");
	}

	/**
	 * Returns the article number as GTIN. Please notice that the check sum
	 * is not validated!
	 * <p/>
	 * Supported article number representations:
	 * EAN201234567, UPC201234567, GTIN01234567
	 * 
	 * @return returns a GTIN
	 * @throws IllegalStateException is not a valid GTIN, Please use isGtin() before to check this or
	 * 								 check the string in length by yourself.
	 */
	public Gtin toGtin() throws IllegalStateException {
		String articleNumberUpper = articleNumber.toUpperCase();
		// The prefix is removed from the original string, keeping its case. For example,
		// "ean4006381333931" becomes Gtin 4006381333931.
		if (articleNumberUpper.startsWith("EAN")) {
			return Gtin.fromString(articleNumber.substring(3, articleNumber.length()));
		} else if (articleNumberUpper.startsWith("UPC")) {
			// A recognised prefix followed by non-digits throws NumberFormatException from
			// Gtin.fromString, not IllegalStateException.
			return Gtin.fromString(articleNumber.substring(3, articleNumber.length()));
		} else if (articleNumberUpper.startsWith("GTIN")) {
			return Gtin.fromString(articleNumber.substring(4, articleNumber.length()));
		} else {
			throw new IllegalStateException(); //article number is not a GTIN!
		}

	}

	/**
	 * Creates an ArticleNumber object from a string. This method of construction should be used when
	 * the article number contains not only digits because an ArticleNumber can differs from an 64bit
	 * big integer.
	 * 
	 * @param articleNumber the article number which should be cached
	 * @return an ArticleNumber object which of cause contains only the the article number and the hashCode
	 * function operates also on the string.
	 */
	public static ArticleNumber fromString(String articleNumber) {
		// Surrounding whitespace is trimmed, so " 123 " and "123" are equal. A null argument
		// throws a NullPointerException.
		return new ArticleNumber(articleNumber.trim());
	}

	/**
	 * Create an article number from a long
	 * 
	 * @param articleNumber should be max 13 digits (fitting inside a 64bit long)
	 * @return the newly created article number object
	 */
	public static ArticleNumber fromLong(long articleNumber) {
		// A negative value keeps its sign, for example "-5".
		return new ArticleNumber(Long.toString(articleNumber));
	}

	/**
	 * Creates an article number from a EAN13
	 */
	public static ArticleNumber fromEan(EANCode ean) {
		return new ArticleNumber(ean.getArticleNumber());
	}
}

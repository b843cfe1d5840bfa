package at.draverel.esl.type;

/**
 * Represents a EAN Barcode (8 or 13 digits). You can validate by check sum.
 */
public class EANCode {

	/**
	 * Length of an EAN 8 Code
	 */
	public final static int EAN_8_CODE_LENGTH = 8;
	/**
	 * Length of an EAN 13 Code
	 */
	public final static int EAN_13_CODE_LENGTH = 13;
	private String articleNumber;

	public EANCode(String articleNumber) {
		this.articleNumber = articleNumber;
	}

	public void validate() throws IllegalArgumentException {
		// The checks run in this order so that calculateCheckSum() only sees a string of 8 or 13
		// digits. Character.digit would give -1 for other characters.
		if (articleNumber.isEmpty()) {
			throw new IllegalArgumentException("EAN code is empty");
		} else if (!articleNumber.matches("\\d+")) {
			throw new IllegalArgumentException("EAN code contains illegal characters"); //not a number
		}
		if (!isEAN8() && !isEAN13()) {
			throw new IllegalArgumentException(String.format("Invalid EAN code length (must be %d or %d digits)", EAN_8_CODE_LENGTH, EAN_13_CODE_LENGTH));
		} else if (!isCheckSumValid()) {
			throw new IllegalArgumentException(String.format("Check sum is wrong (last digit should be %d)", calculateCheckSum()));
		}
	}

	public String getArticleNumber() {
		return articleNumber;
	}

	@Override
	public String toString() {
		return String.format("<%s>", articleNumber);
	}

	@Override
	public int hashCode() {
		return articleNumber == null ? 0 : articleNumber.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		} else if (other == null) {
			return false;
		} else if (!(other instanceof EANCode)) {
			return false;
		}
		return articleNumber.equals(((EANCode) other).articleNumber);
	}

	/**
	 * Check if article number contains of 8 digits.
	 * 
	 * @return true if the article number has 8 characters.
	 */
	public boolean isEAN8() {
		return articleNumber.length() == EAN_8_CODE_LENGTH;
	}

	/**
	 * Check if article number contains of 13 digits
	 * 
	 * @return true if the article number has 13 characters.
	 */
	public boolean isEAN13() {
		return articleNumber.length() == EAN_13_CODE_LENGTH;
	}

	public int getCheckSum() {
		// Reads the last character as a digit. An empty string throws
		// StringIndexOutOfBoundsException.
		return Character.digit(articleNumber.charAt(articleNumber.length() - 1), 10);
	}

	/**
	 * The digits left of the check digit are weighted alternately 3 and 1, starting with
	 * weight 3 right next to the check digit. The check digit is the difference of this
	 * weighted sum to the next multiple of 10.
	 */
    private int calculateCheckSum() {
	    int evenSum = 0, oddSum = 0;

	    // Worked example 4006381333931: weight-3 digits sum to 23, weight-1 digits to 20, 20 +
	    // 3*23 = 89, and (10 - 9) % 10 = 1, which matches the last digit.
	    for(int i = articleNumber.length() - 2; i >= 0; --i){
		    final int figure = Character.digit(articleNumber.charAt(i), 10);
		    if ((articleNumber.length() - i) % 2 == 0){
			    oddSum += figure;      // weighted 3
		    }  else {
		    	evenSum += figure;	   // weighted 1
		    }
	    }
	    final int weightedSum = evenSum + 3 * oddSum;
	    return (10 - (weightedSum % 10)) % 10;  //no intuitive operation order here
	                                            // "% 10": correction for case where last digit is already 0
    }

    private boolean isCheckSumValid(){
    	final int calculated = calculateCheckSum();
    	return calculated == getCheckSum();
    }

	public long getCode() {
	    // At most 13 digits once validated, which fits in a long.
	    return Long.parseLong(articleNumber);
    }
}

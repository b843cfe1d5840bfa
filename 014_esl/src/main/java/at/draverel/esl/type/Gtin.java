package at.draverel.esl.type;

/**
 * A GTIN is a group of EAN-13 codes.
 * <p/>
 * Common GTIN we have here is GTIN-13 (also called EAN-13)
 * Common format: [123456] 701234 567899
 * Format with [123456] being the company/supplier code
 * <p/>
 * This implementation uses a long for the GTIN
 */
public class Gtin {

	/**
	 * Stored as a long, so leading zeros are lost: "0012345" becomes 12345 and prints as "12345".
	 */
	private final long gtin;
	public enum Type {

		GTIN14, GTIN13, GTIN12, GTIN8
	};

	public static Gtin fromString(String gtin) throws NumberFormatException {
		return new Gtin(Long.parseLong(gtin));
	}

	public static Gtin fromLong(long gtin) {
		return new Gtin(gtin);
	}

	public static Gtin fromEan(EANCode ean) {
		return new Gtin(ean.getCode());
	}

	private Gtin(long gtin) {
		this.gtin = gtin;
	}

	@Override
	public String toString() {
		return Long.toString(gtin);
	}

	public long toLong() {
		return gtin;
	}

	private int calculateCheckSum() {
		int evenSum = 0, oddSum = 0;
		String gtinArticle = Long.toString(gtin);
		// Leading zeros dropped by the long do not change the result, because they contribute 0 to
		// either sum.
		for (int i = gtinArticle.length() - 2; i >= 0; --i) {
			final int figure = Character.digit(gtinArticle.charAt(i), 10);
			if ((gtinArticle.length() - i) % 2 == 0) {
				// weighted 3
				oddSum += figure;
			} else {
				// weighted 1
				evenSum += figure;
			}
		}
		final int weightedSum = evenSum + 3 * oddSum;
		return (10 - (weightedSum % 10)) % 10;  //no intuitive operation order here
		// "% 10": correction for case where last digit is already 0
	}

	public boolean isValid() {
		// we currently only check a valid GTIN should be an EAN13
		// which has a last digit as checksum. If this is not the case
		// for another GTIN type we should add it
		final int calculated = calculateCheckSum();
		// The last decimal digit of the value is the check digit. For example, 4006381333931 % 10
		// = 1, which equals the calculated checksum.
		return calculated == gtin % 10;
	}

	@Override
	public int hashCode() {
		return Long.valueOf(gtin).hashCode();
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
		final Gtin gtin = (Gtin) other;
		return this.gtin == gtin.gtin;
	}
}

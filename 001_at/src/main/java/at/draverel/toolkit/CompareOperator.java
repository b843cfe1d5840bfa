package at.draverel.toolkit;

/**
 * Comparison operators with their textual form, as used in version requirements such as ">=0.7.4".
 */
public enum CompareOperator {

	/** := (EQUAL) */
	EQUAL("="),

	/** := (LOWER THAN) */
	LOWER_THAN("<"),

	/** := (LOWER OR EQUAL THAN) */
	LOWER_EQUAL("<="),

	/** := (GREATER THAN) */
	GREATER_THAN(">"),

	/** := (GREATER OR EQUAL THAN) */
	GREATER_EQUAL(">="),

	/** := (NOT EQUAL) */
	NOT_EQUAL("!=");


	String operator;


	/**
	 * Creates a new compare operator
	 *
	 * @param operator the operator as string
	 */
	CompareOperator(String operator) {
		this.operator = operator;
	}


	public String getOperator() {
		return operator;
	}

	/**
	 * Compares two elements in relation to this operator
	 *
	 * @param operand1 the first operand
	 * @param operand2 the second operand
	 * @return true if they satisfy the requirement of this operator, else false
	 */
	public <T> boolean compare(Comparable<T> operand1, T operand2) {
		// The operator applies to operand2 measured against operand1: LOWER_THAN is true when
		// operand2 is lower, so compare(5, 3) is true.
		int compareResult = operand1.compareTo(operand2);
		if (this == EQUAL)
			return compareResult == 0;
		else if (this == LOWER_THAN)
			return compareResult > 0;
		else if (this == LOWER_EQUAL)
			return compareResult >= 0;
		else if (this == GREATER_THAN)
			return compareResult < 0;
		else if (this == GREATER_EQUAL)
			return compareResult <= 0;
		else if (this == NOT_EQUAL)
			return compareResult != 0;
		else
			throw new AssertionError();
	}

	@Override
	public String toString() {
		return operator;
	}

	/**
	 * Bags a string into a {@link CompareOperator} instance
	 *
	 * @param operator the string representation
	 * @return the enum instance represented by the given string, or null if there is none
	 */
	public static CompareOperator fromString(String operator) {
		// Matching is exact on the whole string, so " >=" or "=>" gives null.
		if (operator != null) {
			for (CompareOperator compareOperator : values()) {
				if (operator.equals(compareOperator.getOperator())) {
					return compareOperator;
				}
			}
		}
		return null;
	}

}

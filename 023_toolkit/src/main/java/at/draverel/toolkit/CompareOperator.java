/*
 * Six comparison operators, each paired with a symbol that toString and getOperator return.
 * compare applies the operator to a Comparable and a second value.
 */
package at.draverel.toolkit;

public enum CompareOperator {

	EQUAL("="),
	LOWER_THAN("<"),
	LOWER_EQUAL("<="),
	GREATER_THAN(">"),
	GREATER_EQUAL(">="),
	NOT_EQUAL("!=");

	String operator;

	private CompareOperator(String operator) {
		this.operator = operator;
	}

	public String getOperator() {
		return operator;
	}

	/**
	 * The operator reads with operand2 on its left, because compareResult is
	 * operand1.compareTo(operand2). For example, compare(5, 3) is true for LOWER_THAN, meaning 3 <
	 * 5.
	 */
	public <T> boolean compare(Comparable<T> operand1, T operand2) {
		int compareResult = operand1.compareTo(operand2);
		if (this == EQUAL) {
			return (compareResult == 0);
		} else if (this == LOWER_THAN) {
			return (compareResult > 0);
		} else if (this == LOWER_EQUAL) {
			return (compareResult >= 0);
		} else if (this == GREATER_THAN) {
			return (compareResult < 0);
		} else if (this == GREATER_EQUAL) {
			return (compareResult <= 0);
		} else if (this == NOT_EQUAL) {
			return (compareResult != 0);
		} else {
			throw new AssertionError();
		}
	}

	@Override
	public String toString() {
		return operator;
	}
}

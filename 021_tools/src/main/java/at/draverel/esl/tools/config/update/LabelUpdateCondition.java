/*
 * Pairs a key with a reference number and a comparison operator, and tests input values against
 * them.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.toolkit.CompareOperator;

public class LabelUpdateCondition<T> {

	private final T key;
	private final Integer value;
	private final CompareOperator operator;

	public LabelUpdateCondition(T key, Integer value, CompareOperator operator) {
		this.key = key;
		this.value = value;
		this.operator = operator;
	}

	public T getKey() {
		return key;
	}

	public Integer getValue() {
		return value;
	}

	public CompareOperator getOperator() {
		return operator;
	}

	public boolean isValid(Integer input) {
		// The stored value goes first and the input second to operator.compare.
		return operator.compare(value, input);
	}

	@Override
	public String toString() {
		// Needs a non-null key and value, and gives the key's text followed by the operator and
		// the number.
		return String.format("%s %s %d", key.toString(), operator.toString(), value.intValue());
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		} else if (other == this) {
			return true;
		} else if (other instanceof LabelUpdateCondition<?>) {
			LabelUpdateCondition<?> condition = (LabelUpdateCondition)other;
			// Two conditions are equal when key, value and operator are all equal. The key and
			// value of this object must be non-null.
			return key.equals(condition.key) && value.equals(condition.value) && operator.equals(condition.operator);
		} else {
			return false;
		}
	}
}

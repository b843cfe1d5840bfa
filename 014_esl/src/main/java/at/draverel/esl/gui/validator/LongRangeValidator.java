/*
 * Parses the value as a long and requires from <= value <= to, both bounds included: with from 1
 * and to 10, "10" passes and "0" is too small.
 */
package at.draverel.esl.gui.validator;

public class LongRangeValidator extends TextValidator<String> {

	private final long from;
	private final long to;

	public LongRangeValidator(long from, long to, boolean allowEmpty) {
		super(allowEmpty);
		this.from = from;
		this.to = to;
	}

	@Override
	public void validate() {
		super.validate();
		if (getValue() == null || getValue().isEmpty()) {
			if (!isAllowEmpty()) {
				addError("Must not be empty");
			}
			return;
		}

		Long longValue = null;
		try {
			// Non-digit text or text beyond the long range throws here and is reported as not a
			// number.
			longValue = Long.parseLong(getValue());
		} catch (NumberFormatException exc) {
			addError("Not a valid number");
			return;
		}

		if (longValue < from) {
			addError(String.format("Value is too small (must be >=%d)", from));
		} else if (longValue > to) {
			addError(String.format("Value is too large (must be <%d)", to));
		}
	}
}
